/*
 * Base for blocking downloads: load runs the subclass's task with an EntityReader that fills data,
 * then returns it, which is null if the reader stored nothing.
 */
package com.qihoo.explorer.http;

public abstract class BytesLoader {

	byte[] data;
	private HttpTask task;

    public BytesLoader() {
        this.data = null;
    }

	public abstract HttpTask createTask();

	public final byte[] load() throws HttpException {
		task = createTask();
		task.setResponseHandler(new EntityReader(this));
		task.execute();
		return data;
	}

}
