/*
 * Reply that carries only the error message and code from AbstractResponse.
 */
package com.zalladex.grammarlib.net.msg;

public class ErrorResponse extends AbstractResponse {

}
