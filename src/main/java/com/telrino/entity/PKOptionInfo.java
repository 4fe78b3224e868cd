package com.telrino.entity;

public class PKOptionInfo {/*"option":*/

	/*"id":"id",
    "image":"图片信息",
    "updated_at":"更新时间",
    "created_at":"创建时间",
    "option":"选项名",
    "sum":"选此项人数"*/
    public String id;
    public String image;
    public String updated_at;
    public String created_at;
    public String option;
    
    /*计算pk比例时用到*/
    public String sum;
    /**
     * Holds the PK ratio next to sum; it is not one of the listed response keys.
     */
    public String per;
}
