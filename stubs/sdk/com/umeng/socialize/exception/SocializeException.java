// Stand-in for the Umeng social SDK's SocializeException (the sign-in stand-in never fails).
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
}
