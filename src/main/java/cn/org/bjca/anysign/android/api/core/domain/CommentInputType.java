package cn.org.bjca.anysign.android.api.core.domain;

/**
 * How a comment is written: character by character into boxes, or freely on a white board.
 */
public enum CommentInputType {
    Normal,
    WhiteBoard
}
