/*
 * Holds one snapshot of a thread pool's counters, plus a list of per-thread records built as
 * WeblogicThread objects. Counters can be assigned through setters or raised one at a time through
 * the count methods, and the two routes add onto the same fields. Active and working counts are
 * not stored but derived from the counters on each read. toString prints the counters only, not
 * the thread list.
 */
package com.evdafen.sa.weblogicstatus.dataobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ThreadPool implements Serializable {

	private static final long serialVersionUID = -5186739625629872195L;

	public static final String ATTRIBUTE_EXECUTE_THREAD_IDLE_COUNT = "ExecuteThreadIdleCount";
	
	public static final String ATTRIBUTE_EXECUTE_THREADS = "ExecuteThreads";
	
	public static final String ATTRIBUTE_EXECUTE_THREAD_TOTAL_COUNT = "ExecuteThreadTotalCount";

	public static final String ATTRIBUTE_HOGGING_THREAD_COUNT = "HoggingThreadCount";

	public static final String ATTRIBUTE_QUEUE_LENGTH = "PendingUserRequestCount";

	public static final String ATTRIBUTE_STANDBY_THREAD_COUNT = "StandByThreadCount";

	public static final String ATTRIBUTE_THROUGHPUT = "Throughput";

	/**
	 * Only three of the seven attribute names declared above are in this array.
	 */
	public static final String[] attributes = new String[] { ATTRIBUTE_EXECUTE_THREADS,
			ATTRIBUTE_QUEUE_LENGTH, ATTRIBUTE_THROUGHPUT };

	/**
	 * The Integer counters start at 0, and every setter takes an int, so the int getters never
	 * unbox a null.
	 */
	private Integer executeThreadTotalCount = 0;

	private Integer queueLength = 0;

	private Integer standByThreadCount = 0;

	private Integer hoggingThreadCount = 0;

	private Integer idleThreadCount = 0;

	private double throughput = 0;

	private List<WeblogicThread> threads = new ArrayList<WeblogicThread>();

	public ThreadPool() {
		super();
	}

	/**
	 * Each count method adds one to the current value, which may be zero or a value set earlier,
	 * so calling a setter afterwards discards the counted total.
	 */
	public void countHoggingThread() {
		hoggingThreadCount++;
	}

	public void countIdleThread() {
		idleThreadCount++;
	}

	public void countStandbyThread() {
		standByThreadCount++;
	}

	/**
	 * @return the total thread count minus the standby threads
	 */
	public int getActiveThreadCount() {
		// With a total of 20 and 5 standby this gives 15; the result is not clamped and goes
		// negative if standby exceeds the total.
		return (getExecuteThreadTotalCount() - getStandByThreadCount());
	}

	public int getIdleThreadCount() {
		return (idleThreadCount);
	}

	public int getExecuteThreadTotalCount() {
		return (executeThreadTotalCount);
	}

	public int getHoggingThreadCount() {
		return (hoggingThreadCount);
	}

	public int getQueueLength() {
		return (queueLength);
	}

	public int getStandByThreadCount() {
		return (standByThreadCount);
	}

	public List<WeblogicThread> getThreads() {
		return (threads);
	}

	public double getThroughput() {
		return (throughput);
	}

	/**
	 * @return the total thread count minus the idle threads
	 */
	public int getWorkingThreadCount() {
		// With a total of 20 and 8 idle this gives 12.
		return (getExecuteThreadTotalCount() - getIdleThreadCount());
	}

	/**
	 * @param value
	 */
	public void setExecuteThreadTotalCount(int value) {
		executeThreadTotalCount = value;
	}

	/**
	 * @param value
	 */
	public void setHoggingThreadCount(int value) {
		hoggingThreadCount = value;
	}

	/**
	 * @param value
	 */
	public void setQueueLength(int value) {
		queueLength = value;
	}

	/**
	 * @param value
	 */
	public void setStandByThreadCount(int value) {
		standByThreadCount = value;
	}

	/**
	 * Adds the given threads to the current list.
	 * @param threads
	 */
	public void setThreads(List<WeblogicThread> threads) {
		// Passing the same list twice stores each thread twice, and a null list makes addAll throw
		// NullPointerException.
		this.threads.addAll(threads);
	}

	/**
	 * @param value
	 */
	public void setThroughput(double value) {
		throughput = value;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// 100 is only the starting capacity; the builder grows as needed.
		StringBuilder buffer = new StringBuilder(100);
		buffer.append("ThreadPool:\n");
		buffer.append("  idleThreadCount=" + getIdleThreadCount() + "\n");
		buffer.append("  ExecuteThreadTotalCount=" + getExecuteThreadTotalCount() + "\n");
		buffer.append("  HoggingThreadCount=" + getHoggingThreadCount() + "\n");
		buffer.append("  QueueLength=" + getQueueLength() + "\n");
		buffer.append("  StandByThreadCount=" + getStandByThreadCount() + "\n");
		buffer.append("  Throughput=" + getThroughput() + "\n");
		return (buffer.toString());
	}

	/**
	 * Its fields are public and boxed with no defaults, so any of them may be null, and unboxing a
	 * null Boolean flag throws.
	 */
	public static class WeblogicThread implements Serializable {

		private static final long serialVersionUID = 6187502929257987060L;

		public String applicationName;

		public String currentWork;

		public Boolean isHogger;

		public Boolean isIdle;
	
		public String moduleName;

		public String name;

		public String request;

		public Boolean isStandby;

		public Boolean isStuck;

		public Integer server;

		public Long startTime;

		public String workManagerName;

		public String stackTrace;

	}

}
