/*
 * Thread that runs its Runnable unchanged and also carries a DynamicDataSourceManager, which code
 * can read back from the thread object.
 */
package com.torvevio.platform.core.repository.dynamic;

public class DynamicDataSourceThread extends Thread {
	private DynamicDataSourceManager dynamicDataSourceManger;

	public DynamicDataSourceThread(Runnable target, DynamicDataSourceManager dynamicDataSourceManger) {
		super(target);
		this.dynamicDataSourceManger = dynamicDataSourceManger;
	}

	public DynamicDataSourceManager getDynamicDataSourceManger() {
		return dynamicDataSourceManger;
	}

	@Override
	public void run() {
		super.run();
	}
}
