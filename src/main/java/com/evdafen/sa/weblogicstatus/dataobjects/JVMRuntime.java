/*
 * Serializable holder for a single heap percentage of a server, which defaults to -1 until set. It
 * also defines constants naming the runtime object and two attributes.
 */
package com.evdafen.sa.weblogicstatus.dataobjects;

import java.io.Serializable;

public class JVMRuntime implements Serializable {
	private static final long serialVersionUID = 2475343813843715388L;

	public static final Integer HEAP_SPACE_WHEN_NO_RESPONSE = -1;
	public static final String RUNTIME_OBJECT_NAME = "JVMRuntime";
	
	public static final String ATTRIBUTE_HEAP_FREE_PERCENT = "HeapFreePercent";
	public static final String ATTRIBUTE_THREAD_STACK_DUMP = "ThreadStackDump";
	
	/**
	 * Only ATTRIBUTE_HEAP_FREE_PERCENT is listed; ATTRIBUTE_THREAD_STACK_DUMP is not part of this
	 * array.
	 */
	public static final String[] attributes = new String[] {
		ATTRIBUTE_HEAP_FREE_PERCENT
	};

	/**
	 * Starts at HEAP_SPACE_WHEN_NO_RESPONSE (-1), so a value never set reads as -1.
	 */
	private Integer heapInUsePercent = HEAP_SPACE_WHEN_NO_RESPONSE;

	public int getHeapInUsePercentServer() {
    	return heapInUsePercent;
    }
	
	public void setHeapInUsePercent(int value) {
		this.heapInUsePercent = value;
	}

	@Override
    public String toString() {
        String text = "JVMRuntime: "
        		+ "HeapInUsePercent=" + heapInUsePercent;
    	
        return text;
    }
}
