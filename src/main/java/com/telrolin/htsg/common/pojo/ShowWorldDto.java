/*
 * Carries one world's display data as a serializable bean: text, dates, images, author, counters,
 * platform, location and share link. Four constructors fill different subsets of the fields. A
 * short one takes only the id, two image paths and the two square flags, and three long ones
 * differ by whether they take shareTag or recommendId. Fields a constructor does not take stay
 * null, or 0.0 for the two double coordinates, so callers fill the rest through the setters
 * afterwards.
 */
package com.telrolin.htsg.common.pojo;

import java.io.Serializable;
import java.util.Date;

public class ShowWorldDto implements Serializable{

	/**
	 * Kept fixed so that instances serialized earlier still deserialize after fields are added or
	 * removed; changing this value makes previously serialized data unreadable.
	 */
	private static final long serialVersionUID = -9133309951363924036L;
	
	private Integer id;			// 世界ID。
	private String worldName;	// 世界名字。
	private String worldDesc;	// 世界描述信息。
	private String worldLabel;	// 世界标签。
	private Date dateAdded;		// 世界制作日期。
	private Date dateModified;	// 世界更新日期。
	private String titleThumbPath;	// 界面显示图。
	private String authorName;		// 制作用户。
	private String authorAvatar;	// 用户图像。
	private Integer clickCount;		// 点击次数。
	private Integer likeCount;		// 点赞次数。
	private Integer commentCount;	// 评论次数。
	private String coverPath;		// 封面图路径。
	private String titlePath;		// 标题图路径。
	private Integer platformCode;	// 平台代码。
	/**
	 * Primitive, so an unset coordinate reads as 0.0 and cannot be told apart from a real 0.0
	 * position; ZTWorldDto uses nullable Double for the same data.
	 */
	private double longitude;		// 经度。
	private double latitude;		// 纬度。
	private String locationDesc;	// 位置描述信息。
	private String worldURL;		// 分享网页地址。
	private Integer recommendId;	// 推荐ID。
	private Long size;				// 文件大小
	private Integer superb;//是否是精品
	private Integer squareLabel;//广场标签
	/**
	 * No constructor sets this field; it stays null unless setLabelInfo is called.
	 */
	private LabelInfo labelInfo;
	
	/**
	 * Only the 21-argument constructor that takes shareTag between commentCount and coverPath
	 * fills this field; with any other constructor it stays null until setShareTag.
	 */
	private String shareTag;
	
	public ShowWorldDto() {		
	}
	
	/**
	 * 创建精品实例。
	 * 
	 * @param id 世界ID。
	 * @param titleThumbPath 界面显示图。
	 * @param titlePath 原始大图路径
	 */
	public ShowWorldDto(Integer id, String titleThumbPath, String titlePath,Integer superb,Integer squareLabel) {
		// Leaves name, description, author, counters and location null and both coordinates at
		// 0.0; superb and squareLabel are set here, and none of the longer constructors set them.
		this.id = id;
		this.titleThumbPath = titleThumbPath;
		this.titlePath = titlePath;
		this.superb = superb;
		this.squareLabel = squareLabel;
	}
	
	/**
	 * Takes 21 arguments with shareTag after commentCount, and longitude comes before latitude,
	 * the reverse of ZTWorldDto's order; both are double, so swapped arguments still compile.
	 * recommendId, superb, squareLabel and labelInfo stay null.
	 */
	public ShowWorldDto(Integer id, String worldName, String worldDesc,
			String worldLabel, Date dateAdded, Date dateModified,
			String titleThumbPath, String authorName, String authorAvatar,
			Integer clickCount, Integer likeCount, Integer commentCount,
			String shareTag, String coverPath, String titlePath, 
			Integer platformCode, double longitude, double latitude,
			String locationDesc, String worldURL, Long size) {		
		this.id = id;
		this.worldName = worldName;
		this.worldDesc = worldDesc;
		this.worldLabel = worldLabel;
		this.dateAdded = dateAdded;
		this.dateModified = dateModified;
		this.titleThumbPath = titleThumbPath;
		this.authorName = authorName;
		this.authorAvatar = authorAvatar;
		this.clickCount = clickCount;
		this.likeCount = likeCount;
		this.commentCount = commentCount;
		this.shareTag = shareTag;
		this.coverPath = coverPath;
		this.titlePath = titlePath;
		this.platformCode = platformCode;
		this.longitude = longitude;
		this.latitude = latitude;
		this.locationDesc = locationDesc;
		this.worldURL = worldURL;		
		this.size = size;
	}
	
	/**
	 * Same argument list as the shareTag constructor minus shareTag, 20 arguments in all;
	 * shareTag, recommendId, superb, squareLabel and labelInfo stay null.
	 */
	public ShowWorldDto(Integer id, String worldName, String worldDesc,
			String worldLabel, Date dateAdded, Date dateModified,
			String titleThumbPath, String authorName, String authorAvatar,
			Integer clickCount, Integer likeCount, Integer commentCount,
			String coverPath, String titlePath, Integer platformCode,
			double longitude, double latitude, String locationDesc,
			String worldURL, Long size) {
		this.id = id;
		this.worldName = worldName;
		this.worldDesc = worldDesc;
		this.worldLabel = worldLabel;
		this.dateAdded = dateAdded;
		this.dateModified = dateModified;
		this.titleThumbPath = titleThumbPath;
		this.authorName = authorName;
		this.authorAvatar = authorAvatar;
		this.clickCount = clickCount;
		this.likeCount = likeCount;
		this.commentCount = commentCount;
		this.coverPath = coverPath;
		this.titlePath = titlePath;
		this.platformCode = platformCode;
		this.longitude = longitude;
		this.latitude = latitude;
		this.locationDesc = locationDesc;
		this.worldURL = worldURL;
		this.size = size;
	}

	/**
	 * Also 21 arguments, but recommendId is taken second and shareTag is not taken, so shareTag,
	 * superb, squareLabel and labelInfo stay null.
	 */
	public ShowWorldDto(Integer id, Integer recommendId, String worldName, String worldDesc,
			String worldLabel, Date dateAdded, Date dateModified,
			String titleThumbPath, String authorName, String authorAvatar,
			Integer clickCount, Integer likeCount, Integer commentCount,
			String coverPath, String titlePath, Integer platformCode,
			double longitude, double latitude, String locationDesc,
			String worldURL, Long size) {
		this.id = id;
		this.recommendId = recommendId;
		this.worldName = worldName;
		this.worldDesc = worldDesc;
		this.worldLabel = worldLabel;
		this.dateAdded = dateAdded;
		this.dateModified = dateModified;
		this.titleThumbPath = titleThumbPath;
		this.authorName = authorName;
		this.authorAvatar = authorAvatar;
		this.clickCount = clickCount;
		this.likeCount = likeCount;
		this.commentCount = commentCount;	
		this.coverPath = coverPath;
		this.titlePath = titlePath;
		this.platformCode = platformCode;
		this.longitude = longitude;
		this.latitude = latitude;
		this.locationDesc = locationDesc;
		this.worldURL = worldURL;
		this.size = size;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getWorldName() {
		return worldName;
	}

	public void setWorldName(String worldName) {
		this.worldName = worldName;
	}

	public String getWorldDesc() {
		return worldDesc;
	}

	public void setWorldDesc(String worldDesc) {
		this.worldDesc = worldDesc;
	}

	public String getWorldLabel() {
		return worldLabel;
	}

	public void setWorldLabel(String worldLabel) {
		this.worldLabel = worldLabel;
	}

	public Date getDateAdded() {
		return dateAdded;
	}

	public void setDateAdded(Date dateAdded) {
		this.dateAdded = dateAdded;
	}

	public Date getDateModified() {
		return dateModified;
	}

	public void setDateModified(Date dateModified) {
		this.dateModified = dateModified;
	}

	public String getTitleThumbPath() {
		return titleThumbPath;
	}

	public void setTitleThumbPath(String titleThumbPath) {
		this.titleThumbPath = titleThumbPath;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getAuthorAvatar() {
		return authorAvatar;
	}

	public void setAuthorAvatar(String authorAvatar) {
		this.authorAvatar = authorAvatar;
	}

	public Integer getClickCount() {
		return clickCount;
	}

	public void setClickCount(Integer clickCount) {
		this.clickCount = clickCount;
	}

	public Integer getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(Integer likeCount) {
		this.likeCount = likeCount;
	}

	public Integer getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(Integer commentCount) {
		this.commentCount = commentCount;
	}

	public String getShareTag() {
		return shareTag;
	}

	public void setShareTag(String shareTag) {
		this.shareTag = shareTag;
	}

	public String getCoverPath() {
		return coverPath;
	}

	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}

	public String getTitlePath() {
		return titlePath;
	}

	public void setTitlePath(String titlePath) {
		this.titlePath = titlePath;
	}

	public Integer getPlatformCode() {
		return platformCode;
	}

	public void setPlatformCode(Integer platformCode) {
		this.platformCode = platformCode;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getLocationDesc() {
		return locationDesc;
	}

	public void setLocationDesc(String locationDesc) {
		this.locationDesc = locationDesc;
	}

	public String getWorldURL() {
		return worldURL;
	}

	public void setWorldURL(String worldURL) {
		this.worldURL = worldURL;
	}

	public Integer getRecommendId() {
		return recommendId;
	}

	public void setRecommendId(Integer recommendId) {
		this.recommendId = recommendId;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public Integer getSuperb() {
		return superb;
	}

	/**
	 * Takes a primitive int that is boxed into the Integer field, so passing a null Integer here
	 * unboxes and throws NullPointerException, while getSuperb can still return null when the
	 * field was never set.
	 */
	public void setSuperb(int superb) {
		this.superb = superb;
	}

	public Integer getSquareLabel() {
		return squareLabel;
	}

	/**
	 * Same int-to-Integer boxing as setSuperb: a null Integer argument throws NullPointerException
	 * on unboxing.
	 */
	public void setSquareLabel(int squareLabel) {
		this.squareLabel = squareLabel;
	}

	public LabelInfo getLabelInfo() {
		return labelInfo;
	}

	public void setLabelInfo(LabelInfo labelInfo) {
		this.labelInfo = labelInfo;
	}

	
}
