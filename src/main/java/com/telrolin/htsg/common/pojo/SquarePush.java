/*
 * Describes one square push entry: a times count, a topic, normal and HD topic image paths, and an
 * interval. The two constructors differ only in how the creation time is given, as a Date or as a
 * Long. Each one fills just one of those two time fields and leaves the other null, and totalCount
 * is filled only through its setter.
 */
package com.telrolin.htsg.common.pojo;

import java.io.Serializable;
import java.util.Date;

public class SquarePush implements Serializable{

	private static final long serialVersionUID = 1263334943070272103L;
	
	private Integer id;
	private Integer squarePushTimes;//推广次数
	private Date squarePushDate;//推广创建时间
	private String topic;//主题
	private String topicPath;//普清主题图地址
	private String topicPathHD;// 高清主题图地址
	private Integer timeInterval;//间隔时间
	
	private Long squarePushDateSeq;//推广创建时间序列值
	/**
	 * Neither constructor sets this field, so it is null until setTotalCount is called.
	 */
	private Integer totalCount;//数据总数
	
	public SquarePush(){
		
	}
	
	/**
	 * Leaves squarePushDateSeq and totalCount null.
	 */
	public SquarePush(Integer id,Integer squarePushTimes,Date squarePushDate,String topic,
			String topicPath,String topicPathHD,Integer timeInterval){
		
		this.id = id;
		this.squarePushTimes = squarePushTimes;
		this.squarePushDate = squarePushDate;
		this.topic = topic;
		this.topicPath = topicPath;
		this.topicPathHD = topicPathHD;
		this.timeInterval = timeInterval;
	}
	
	/**
	 * Leaves squarePushDate and totalCount null. The two constructors differ only in the third
	 * parameter's type, so a bare null literal in that position does not compile, because the call
	 * is ambiguous.
	 */
	public SquarePush(Integer id,Integer squarePushTimes,Long squarePushDateSeq,String topic,
			String topicPath,String topicPathHD,Integer timeInterval){
		
		this.id = id;
		this.squarePushTimes = squarePushTimes;
		this.squarePushDateSeq = squarePushDateSeq;
		this.topic = topic;
		this.topicPath = topicPath;
		this.topicPathHD = topicPathHD;
		this.timeInterval = timeInterval;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getSquarePushTimes() {
		return squarePushTimes;
	}

	public void setSquarePushTimes(Integer squarePushTimes) {
		this.squarePushTimes = squarePushTimes;
	}

	public Date getSquarePushDate() {
		return squarePushDate;
	}

	public void setSquarePushDate(Date squarePushDate) {
		this.squarePushDate = squarePushDate;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getTopicPath() {
		return topicPath;
	}

	public void setTopicPath(String topicPath) {
		this.topicPath = topicPath;
	}

	public String getTopicPathHD() {
		return topicPathHD;
	}

	public void setTopicPathHD(String topicPathHD) {
		this.topicPathHD = topicPathHD;
	}

	public Integer getTimeInterval() {
		return timeInterval;
	}

	public void setTimeInterval(Integer timeInterval) {
		this.timeInterval = timeInterval;
	}

	public Long getSquarePushDateSeq() {
		return squarePushDateSeq;
	}

	public void setSquarePushDateSeq(Long squarePushDateSeq) {
		this.squarePushDateSeq = squarePushDateSeq;
	}

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}
	
	
}
