/*
 * Turns an input Request into a single InvokerFactory call, passing its "input" parameter, name,
 * type and a repeat count, and returns the factory's string.
 */
package com.netease.mobsecurity.services.handler;

import android.content.Context;

import com.netease.mobsecurity.SecException;
import com.netease.mobsecurity.services.Request;
import com.netease.mobsecurity.factory.InvokerFactory;

public class InputHandler implements CommandHandler {

	Context context;
	InvokerFactory factory;

	public InputHandler(Context context) {
		this.context = context;
		factory = new InvokerFactory(context);
	}

	@Override
	public String execute(Request request) throws SecException {
		String[] params = null;
		int count = 0;
		// Only types 10 and 11 are handled: 10 always runs once, and 11 uses request.count. Any
		// other type, a missing request or params map, or a count of 0 yields "" without calling
		// the factory.
		if(request != null && request.params != null){
			if (request.type == 10) {
				count = 1;
				params = new String[] { (String) request.params.get("input") };
			} else if (request.type == 11) {
				count = request.count;
				params = new String[] { (String) request.params.get("input") };
			}
		}
		String result = "";
		if (params != null && count != 0)
			result = invoke(params, request.name, request.type, count);
		return result;
	}

	public String invoke(String[] params, String name, int type, int count)
			throws SecException {

		return factory.invoke(params, name, type, count);
	}

}
