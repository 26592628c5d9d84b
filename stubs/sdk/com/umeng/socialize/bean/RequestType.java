// Stand-in for the Umeng social SDK's RequestType.
package com.umeng.socialize.bean;

public enum RequestType {
    SOCIAL
}
