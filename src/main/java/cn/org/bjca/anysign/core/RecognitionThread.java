/*
 * Recognises one character's trace against the expected character off the main thread. It stores
 * the code in mMessage and reports to distinguishMessageHandler.
 */
package cn.org.bjca.anysign.core;

final class RecognitionThread extends Thread {
    private InputMessageHandler handler;
    private StringBuilder builder;
    private String content;

    RecognitionThread(InputMessageHandler handler, StringBuilder builder, String content) {
        super();
        this.handler = handler;
        this.builder = builder;
        this.content = content;
    }

    @Override
    public final void run() {
        // mMessage is read later on the main thread by DistinguishMessageHandler case 3.
        this.handler.api.mMessage =
                BJCAAnySignOCRObj.getSingleton().recognition(this.builder, this.content);
        // "0" is a match and leads to insertion through message 1. Anything else goes to message
        // 3, which clears the pad.
        if (this.handler.api.mMessage.equals("0")) {
            this.handler.api.distinguishMessageHandler.sendEmptyMessage(1);
        } else {
            this.handler.api.distinguishMessageHandler.sendEmptyMessage(3);
        }

    }
}
