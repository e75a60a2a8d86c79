/*
 * Accumulates timing statistics for transaction log items that ended in one minute, both across
 * all servers and per server. Each long array has five slots: slot 0 holds the all-servers figure,
 * and slots 1 to 4 match ServerEnum.number. addRecord fixes the minute from the first item, then
 * accepts only items from that minute and updates counts, totals and maxima at once.
 * calculateNintiethPercentiles must run after the last addRecord; until then the percentile
 * getters return 0 or earlier values. reInit clears everything so the object can be reused for
 * another minute.
 */
package com.evdafen.sa.opsconsoleclarify.dataobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class OneMinuteSummary implements Serializable
{
/**
 * Serial ID
 */
private static final long serialVersionUID = 6615268821601415618L;

/**
 * Per slot, the number of items whose transaction time is above 10000.
 */
long[] tenSecondCount = {0L, 0L, 0L, 0L, 0L};
long[] totalTime = {0L, 0L, 0L, 0L, 0L};
long[] totalCount = {0L, 0L, 0L, 0L, 0L};
long[] maxTime = {0L, 0L, 0L, 0L, 0L};
long[] nintiethPercentileTime = {0L, 0L, 0L, 0L, 0L};

/**
 * LinkedHashSet keeps the items in the order they were added; the percentile pass reads them back
 * from here.
 */
private Set<TransactionLogItem> transactionLogItems;

/**
 * 0 means no minute has been chosen yet.
 */
private long endDateMinute = 0L;


public OneMinuteSummary()
{
	transactionLogItems = new LinkedHashSet<TransactionLogItem>();
}

/*
 * Returns true if it added the record.  Returns false if it did not.
 */
public boolean addRecord(TransactionLogItem transactionLogItem)
{
	boolean result = false;

	// Zero doubles as "unset", so the first record decides the minute unless setEndDateMinute
	// already chose one.
	if (endDateMinute == 0)
	{
		endDateMinute = transactionLogItem.getEndDateMinute();
	}
	
	if (endDateMinute == transactionLogItem.getEndDateMinute())
	{
		int server = transactionLogItem.getServer().number;
		long time = transactionLogItem.getTransactionTime();
		
		totalTime[0] = totalTime[0] + time;
		totalCount[0]++;
		if (time > maxTime[0]) maxTime[0] = time;
		
		totalTime[server] = totalTime[server] + time;
		totalCount[server]++;
		if (time > maxTime[server]) maxTime[server] = time;
		
		// Strictly greater: a time of exactly 10000 is not counted.
		if (time > 10000)
		{
			tenSecondCount[0]++;
			tenSecondCount[server]++;
		}

		transactionLogItems.add(transactionLogItem);
		result = true;
	}
	
	return result;
}
/*
 * Assumes records have been added.
 * 
 */
public void calculateNintiethPercentiles()
{
	// Each time goes into the all-servers list and into the list for its server number; a number
	// outside 1 to 4 reaches only the all-servers list.
	List<Long> serverAllTimes = new ArrayList<Long>();
	List<Long> server1Times = new ArrayList<Long>();
	List<Long> server2Times = new ArrayList<Long>();
	List<Long> server3Times = new ArrayList<Long>();
	List<Long> server4Times = new ArrayList<Long>();

	for (TransactionLogItem item : getTransactionLogItems())
	{
		Long tTime = new Long(item.getTransactionTime());
		serverAllTimes.add(tTime);
		
		switch (item.getServer().number)
		{
			case 1:
				server1Times.add(tTime);
				break;
			case 2:
				server2Times.add(tTime);
				break;
			case 3:
				server3Times.add(tTime);
				break;
			case 4:
				server4Times.add(tTime);
				break;
		}

	}
	
	nintiethPercentileTime[0] = calculateNintiethPercentile(serverAllTimes);
	nintiethPercentileTime[1] = calculateNintiethPercentile(server1Times);
	nintiethPercentileTime[2] = calculateNintiethPercentile(server2Times);
	nintiethPercentileTime[3] = calculateNintiethPercentile(server3Times);
	nintiethPercentileTime[4] = calculateNintiethPercentile(server4Times);
	

}

/**
 * Sorts the given list in place, and returns 0 for a null or empty list. For example, 10 times
 * give index ceil(9.0) - 1 = 8, the ninth smallest; 3 times give ceil(2.7) - 1 = 2, the largest.
 */
private long calculateNintiethPercentile(List<Long> values)
{
	if (values == null || values.size() == 0)
		return 0L;
		
	
	Collections.sort(values, new Comparator<Long>()
			{
				@Override
				public int compare(Long o1, Long o2)
				{
					int result = (int)((long)o1 - (long)o2);
					return result;
				}
				
			});
	
	// Value at rank ceil(0.9 * n) of the sorted list.
	int index = (int)Math.ceil(.90 * values.size()) - 1;
	long result = values.get(index).longValue();
	
	return result;
}


/**
 * Two summaries are equal when they cover the same minute, whatever their counts or items.
 */
@Override
public boolean equals(Object other)
{
	boolean result = false;
	if (other instanceof OneMinuteSummary)
	{
		OneMinuteSummary otherSummary = (OneMinuteSummary)other;
		result = (this.getEndDateMinute() == otherSummary.getEndDateMinute());
	}
	return result;
}

public long getAverageTimeServer(int server)
{
	// Integer division truncates: a total of 25 over 2 items gives 12. With no items the result is
	// 0 rather than a division by zero. server must be 0 to 4, or the array access throws.
	long result = (totalCount[server] > 0) ? 
			totalTime[server] / totalCount[server] : 0L;
	return result;
}

public long getAverageTimeAll()
{
	long result = getAverageTimeServer(0);
	return result;
}


public long getEndDateMinute()
{
	return endDateMinute;
}

public long getMaxTimeAll()
{
	long result = getMaxTimeServer(0);
	return result;
}

public long getMaxTimeServer(int server)
{
	return maxTime[server];
}

public long getNintiethPercentileTimeAll()
{
	long result = getNintiethPercentileTimeServer(0);
	return result;
}

public long getNintiethPercentileTimeServer(int server)
{
	return nintiethPercentileTime[server];
}

public long getTenSecondCountAll()
{
	long result = getTenSecondCountServer(0);
	return result;
}

public long getTenSecondCountServer(int server)
{
	long result = tenSecondCount[server];
	return result;
}

public Set<TransactionLogItem> getTransactionLogItems()
{
	return transactionLogItems;
}

public long getTotalCountAll()
{
	long result = getTotalCountServer(0);
	return result;
}

public long getTotalCountServer(int server)
{
	long result = totalCount[server];
	return result;
}

/**
 * Fresh arrays replace the old ones, and resetting the minute to 0 lets the next addRecord adopt a
 * new minute.
 */
public void reInit()
{
	tenSecondCount = new long[] {0L, 0L, 0L, 0L, 0L};
	totalTime = new long[] {0L, 0L, 0L, 0L, 0L};
	totalCount = new long[] {0L, 0L, 0L, 0L, 0L};
	maxTime = new long[] {0L, 0L, 0L, 0L, 0L};
	nintiethPercentileTime = new long[] {0L, 0L, 0L, 0L, 0L};	
	
	transactionLogItems.clear();
	endDateMinute = 0L;
}

/**
 * Setting a non-zero minute before adding records makes addRecord reject items from any other
 * minute.
 */
public void setEndDateMinute(long endDateMinute)
{
	this.endDateMinute = endDateMinute;
}
}
