/*
 * Holds one process-wide set of service modules in an eight-slot list addressed by index. The set
 * is built on the first getInstance call, with the Context given then.
 */
package com.netease.mobsecurity.services;

import android.content.Context;

import com.netease.mobsecurity.services.module.ServiceModule;
import com.netease.mobsecurity.services.handler.InputHandler;
import com.netease.mobsecurity.sync.SyncModule;

import java.util.ArrayList;
import java.util.List;

public class ModuleRegistry {
   private static ModuleRegistry instance = null;
   public static int defaultMode = 2;
   public static int defaultFlag = 0;
   private List modules;
   private Context context;
	private ModuleRegistry(Context context) {
		this.context = context;
		initModules();
	}

	public static ModuleRegistry getInstance(Context context) {
		if (instance == null)
			instance = new ModuleRegistry(context);
		return instance;
	}

	private void initModules() {
		// Slots 4, 5 and 6 hold the sync, service and input modules, and every other slot stays
		// null. getModule with an index outside 0 to 7 throws.
		modules = new ArrayList<>(8);
		for (int i = 0; i < 8; i++) {
			modules.add(null);
		}

		modules.set(5, new ServiceModule(context));
		modules.set(6, new InputHandler(context));
		modules.set(4, new SyncModule(context));
	}
   
   public final Module getModule(int i) {
		return (Module) modules.get(i);
	}
}
