package com.welsabex.support;

import com.welsabex.utils.CollectionUtils;

import java.util.Map;

public class HttpLogger {
  /**
   * 打印请求信息
   *
   * @param url 请求地址
   * @param method 请求方式
   * @param headers 请求头
   * @param params 请求参数
   */
  public static void logRequest(String url, String method, Map<String, String> headers, Map<String, String> params) {
    // Returns before any string is built, so disabled logging costs nothing. DebugLog.write checks
    // the same flag again.
    if (!DebugLog.enabled) return;
    StringBuilder sb = new StringBuilder();
    sb.append("\nHttp url : ").append(url);
    sb.append("\nHttp method : ").append(method);
    // The headers and params lines are added only when CollectionUtils.isNotEmpty accepts the map,
    // so often just url and method are logged.
    if (CollectionUtils.isNotEmpty(headers)) {
      sb.append("\nHttp headers: ").append(headers.toString());
    }
    if (CollectionUtils.isNotEmpty(params)) {
      sb.append("\nHttp params: ").append(params.toString());
    }
    DebugLog.logInfo("Request", sb.toString());
  }

  /**
   * 打印响应信息
   * @param code 状态码
   * @param url 请求地址
   * @param content 返回内容
   * @param time 请求时间
   */
  public static void logResponse(final int code, final String url, final String content, long time) {
    if (!DebugLog.enabled) return;
    StringBuilder sb = new StringBuilder();
    sb.append("\nHttp url : ").append(url);
    sb.append("\nHttp code : ").append(code);
    sb.append("\nHttp time : ").append(time).append("ms");
    sb.append("\nHttp content : ").append(content);
    // Responses are logged at level 8 (error) and requests at level 4 (info), both under the
    // "Request" tag.
    DebugLog.logError("Request", sb.toString());
  }
}
