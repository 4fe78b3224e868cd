// Stand-in for the Umeng share SDK: the kind of service asked from UMServiceFactory.
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
