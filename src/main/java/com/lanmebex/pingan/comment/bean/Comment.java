package com.lanmebex.pingan.comment.bean;

/**
 * 发表（点评、同步设置等）的结果；服务器只回状态，见 CommentHandler.getStateBean()
 */
public class Comment {

}
