// Stand-in for Tencent QCloud foundation (com.tencent.qcloud.core), which no registry here serves:
// a failure on the client side, such as credentials that could not be had.
package com.tencent.qcloud.core.common;

public class QCloudClientException extends Exception {
}
