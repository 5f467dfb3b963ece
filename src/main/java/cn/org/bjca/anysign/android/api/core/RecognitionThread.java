/*
 * Runs stroke recognition off the UI thread and stores the OCR singleton's result on the sign
 * view. It posts message 1 to the result handler when that result is "0", and message 3 otherwise.
 */
package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.core.BJCAAnySignOCRObj;

class RecognitionThread extends Thread {
	final StringBuilder builder;
	final String code;
	final SignMessageHandler owner;

	RecognitionThread(SignMessageHandler owner, StringBuilder builder, String code) {
		this.owner = owner;
		this.builder = builder;
		this.code = code;
	}

	@Override
	public void run() {
		this.owner.signView.distinguishResult = BJCAAnySignOCRObj.getSingleton().recognition(this.builder, this.code);
		if (this.owner.signView.distinguishResult.equals("0"))
			this.owner.signView.resultHandler.sendEmptyMessage(1);
		else
			this.owner.signView.resultHandler.sendEmptyMessage(3);
	}
}
