/*
 * Contract for a blocking HTTP request: execute runs it and reports failures as HttpException, and
 * a handler consumes the response body. The constants give the negative error codes and messages
 * used in those exceptions.
 */
package com.qihoo.explorer.http;

public interface HttpTask {

    int ERROR_SERVER = -1;
    int ERROR_RECEIVE = -2;
    int ERROR_PROTOCOL = -3;
    int ERROR_SEND = -4;
    int ERROR_UNKNOWN = -5;
    String MSG_SERVER_RESPONSE = "server response exception";
    String MSG_RECEIVE_DATA = "receive response data exception";
    String MSG_PROTOCOL = "client protocol exception";
    String MSG_SEND_DATA = "sned request data exception";
    String MSG_UNKNOWN = "unknow exception";

    void execute() throws HttpException;

    void setResponseHandler(EntityHandler handler);

    void setReadTimeout(int timeout);

    String getCharset();

}
