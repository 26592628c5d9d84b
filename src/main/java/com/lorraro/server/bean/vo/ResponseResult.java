package com.lorraro.server.bean.vo;

import java.io.Serializable;

/**
 * The envelope every answer carries: status 200 is success, info is the message to show.
 */
public class ResponseResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private int status;
    private String info;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
