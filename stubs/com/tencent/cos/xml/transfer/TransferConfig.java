// Stand-in for Tencent's COS SDK (com.tencent.cos.xml), which no registry here serves.
// Transfer settings; the stand-in needs none beyond the defaults.
package com.tencent.cos.xml.transfer;

public class TransferConfig {
    public static class Builder {
        public TransferConfig build() {
            return new TransferConfig();
        }
    }
}
