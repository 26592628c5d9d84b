/*
 * Response type whose data holds a single GetCommentResult.Comment, on top of what ResponseResult
 * carries.
 */
package com.lorraro.server.bean.vo;

public class CommentResult extends ResponseResult {
    private GetCommentResult.Comment data;

    public GetCommentResult.Comment getData() {
        return data;
    }

    public void setData(GetCommentResult.Comment data) {
        this.data = data;
    }
}
