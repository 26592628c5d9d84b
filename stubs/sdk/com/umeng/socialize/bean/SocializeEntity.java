// Stand-in for the Umeng social SDK's SocializeEntity (handed to listeners, read by none).
package com.umeng.socialize.bean;

public class SocializeEntity {
}
