/*
 * Deprecated container for card content: tip image and titles, recipe title and image, the latest
 * recipe and tip recommendation times, a to-do task title and start time, a recommended task title
 * and a list of personal card entries. Every member is a plain field with a getter and setter that
 * neither validate nor copy, so lists passed in or handed out are the same instances the caller
 * holds. CACHE_KEY supplies a fixed string for storing an instance in a cache.
 */
package com.zalsarel.android.mo.domain.dto;

import java.util.List;

@Deprecated
public class DTOCardsInformation extends BaseObject{

	private static final long serialVersionUID = 4331604807752598118L;
	/**
	 * Evaluates to the simple class name "DTOCardsInformation"; renaming the class changes the
	 * key, so entries cached under the old name are no longer found.
	 */
	public static final String CACHE_KEY=DTOCardsInformation.class.getSimpleName();

	private String tipImage;
	private String recipeTitle;
	private String recipeImage;
	//私人控制中最晚推荐的食谱时间
	private long latestRecipeRecommendTime;
	/**
	 * Package-private, unlike the other fields, so classes in this package can read or assign it
	 * without the accessors.
	 */
	List<String> tipTitles;
	private long latestTipRecommendTime;
	
	//todo 数据
	private String todoTaskTile;
	private long todoTaskStartTime;
	private String recommendTaskTitle;

	public String getTipImage() {
		return tipImage;
	}
	public void setTipImage(String tipImage) {
		this.tipImage = tipImage;
	}
	public String getRecipeTitle() {
		return recipeTitle;
	}
	public void setRecipeTitle(String recipeTitle) {
		this.recipeTitle = recipeTitle;
	}
	public String getRecipeImage() {
		return recipeImage;
	}
	public void setRecipeImage(String recipeImage) {
		this.recipeImage = recipeImage;
	}
	
	public long getLatestRecipeRecommendTime() {
		return latestRecipeRecommendTime;
	}
	public void setLatestRecipeRecommendTime(long latestRecipeRecommendTime) {
		this.latestRecipeRecommendTime = latestRecipeRecommendTime;
	}
	public List<String> getTipTitles() {
		return tipTitles;
	}
	public void setTipTitles(List<String> tipTitles) {
		this.tipTitles = tipTitles;
	}
	public long getLatestTipRecommendTime() {
		return latestTipRecommendTime;
	}
	public void setLatestTipRecommendTime(long latestTipRecommendTime) {
		this.latestTipRecommendTime = latestTipRecommendTime;
	}
	
	//todo 数据
	public String getTodoTaskTile() {
		return todoTaskTile;
	}
	public void setTodoTaskTile(String todoTaskTile) {
		this.todoTaskTile = todoTaskTile;
	}
	public long getTodoTaskStartTime() {
		return todoTaskStartTime;
	}
	public void setTodoTaskStartTime(long todoTaskStartTime) {
		this.todoTaskStartTime = todoTaskStartTime;
	}
	
	public String getRecommendTaskTitle() {
		return recommendTaskTitle;
	}
	public void setRecommendTaskTitle(String recommendTaskTitle) {
		this.recommendTaskTitle = recommendTaskTitle;
	}
	
	private List<DTOPersonalCardInformation> personalCardInformationList;

	public List<DTOPersonalCardInformation> getPersonalCardInformationList() {
		return personalCardInformationList;
	}
	public void setPersonalCardInformationList(
			List<DTOPersonalCardInformation> personalCardInformationList) {
		this.personalCardInformationList = personalCardInformationList;
	}
}
