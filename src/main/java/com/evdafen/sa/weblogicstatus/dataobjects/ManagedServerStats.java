/*
 * Snapshot of one managed server. It holds JDBC pools and JMS queues indexed by name, plus one
 * JVM, health and thread-pool object each. toString joins their texts line by line.
 */
package com.evdafen.sa.weblogicstatus.dataobjects;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ManagedServerStats implements Serializable {
	private static final long serialVersionUID = 8600478025160450471L;

	private String serverName = "";
	/**
	 * TreeMap keeps names in natural order, so toString lists pools and queues alphabetically; a
	 * null name makes put throw NullPointerException.
	 */
	private Map<String, JDBCConnectionPool> nameToJdbcConnectionMap = new TreeMap<>();
	private Map<String, JMSQueue> nameToJmsQueueMap = new TreeMap<>();
	/**
	 * Default instances mean these getters return non-null objects unless a setter is given null.
	 */
	private JVMRuntime jvmRuntime = new JVMRuntime();
	private ServerHealth serverHealth = new ServerHealth();
	private ThreadPool threadPool = new ThreadPool();
	
	public ManagedServerStats(final String serverName) {
		this.serverName = serverName;
	}
	
	/**
	 * Adds to the existing entries without removing any; a queue whose name is already present
	 * replaces the earlier one. A null list throws NullPointerException.
	 */
	public void addJMSQueues(List<JMSQueue> jmsQueues) {
		for (JMSQueue jmsQueue : jmsQueues) {
			nameToJmsQueueMap.put(jmsQueue.getName(), jmsQueue);
		}
	}

	public void addJDBCConnectionPools(List<JDBCConnectionPool> jdbcConnectionPools) {
		for (JDBCConnectionPool jdbcConnectionPool : jdbcConnectionPools) {
			nameToJdbcConnectionMap.put(jdbcConnectionPool.getName(), jdbcConnectionPool);
		}
	}
	
	/**
	 * Returns null when no pool with that name has been added.
	 */
	public JDBCConnectionPool getJDBCConnection(String name) {
		return this.nameToJdbcConnectionMap.get(name);
	}

	public JMSQueue getJMSQueue(String name) {
		return this.nameToJmsQueueMap.get(name);
	}

	public JVMRuntime getJVMRuntime() {
		return jvmRuntime;
	}
	
    public ServerHealth getServerHealth() {
    	return serverHealth;
    }
    
    public String getServerName() {
    	return serverName;
    }

    public ThreadPool getThreadPool() {
    	return threadPool;
    }
    
    public void setJVMRuntime(JVMRuntime jvmRuntime) {
    	this.jvmRuntime = jvmRuntime;
    }
    
	public void setServerHealth(ServerHealth serverHealth) {
		this.serverHealth = serverHealth;
	}
	
	public void setThreadPool(ThreadPool threadPool) {
		this.threadPool = threadPool;
	}
	
	/**
	 * Writes the header, each pool, each queue, then the JVM, health and thread-pool lines, with
	 * no newline after the last. A null JVM or health object throws NullPointerException here.
	 */
	@Override
    public String toString() {
		StringBuilder buffer = new StringBuilder();

        buffer.append( "ManagedServerStats: Server=" + serverName + "\n");
        
		for (Map.Entry<String, JDBCConnectionPool> entry : nameToJdbcConnectionMap.entrySet()) {
			buffer.append(entry.getValue()).append("\n");
		}

		for (Map.Entry<String, JMSQueue> entry : nameToJmsQueueMap.entrySet()) {
			buffer.append(entry.getValue()).append("\n");
		}

		buffer.append(jvmRuntime.toString()).append("\n");
		buffer.append(serverHealth.toString()).append("\n");
		buffer.append(threadPool.toString());
		
        return buffer.toString();
	}
}
