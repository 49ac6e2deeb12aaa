package com.zenratra.gamecode;

import com.zenratra.gamecode.proto.GC;

import java.util.List;

/**
 * Receives the outcome of one query. Code 104 means the input was rejected locally, and 204 means
 * the response could not be parsed.
 */
public interface GCQueryListener {
    /**
     * @param gameCodes 查询到的结果集合
     */
    void onCompleted(List<GC.GameCode> gameCodes);

    /**
     * @param error_code 查询失败的错误码
     * @param message 查询失败的错误提示信息
     */
    void onFailed(int error_code, String message);
}
