// Stand-in for Tencent's COS SDK (com.tencent.cos.xml), which no registry here serves.
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlResult;

public class GetObjectResult extends CosXmlResult {
}
