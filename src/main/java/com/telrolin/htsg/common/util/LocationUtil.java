/*
 * Computes the direction from one point to another on screen, as an angle in radians or degrees.
 * getRadian gives a counterclockwise angle with y flipped so that up is positive. The
 * anticlockwise and screen variants transform that angle so getScreenAngle measures clockwise from
 * straight up.
 */
package com.telrolin.htsg.common.util;

import android.graphics.Point;

public class LocationUtil {
	/**
	 * 当前点和起始点的角度，用弧度表示
	 * @param srcPoint 
	 * @param distPoint
	 * @return
	 */
	public static double getRadian(Point srcPoint,Point distPoint){
		if(srcPoint==null||distPoint==null){
			return 0;
		}
		//当前点的角度
		double radian = 0;
		int distX = distPoint.x - srcPoint.x;
		// Screen y grows downward, so subtracting dist from src makes a point above the source
		// count as positive.
		int distY = srcPoint.y - distPoint.y;
		//当前点在x轴上不发生变化
		if(distX == 0){
			//Y轴增大
			if(distY>0){
				// Straight up is π/2. Straight down and identical points (distY 0) take the else
				// branch and get 3π/2.
				radian = Math.PI/2.0;
			}else{
				radian = Math.PI/2.0+Math.PI;
			}
		}else{
			// atan of the absolute ratio gives a first-quadrant angle that the branches below
			// mirror into place. With distY 0 and distX > 0 no branch matches and the angle stays
			// 0; with distX < 0 it becomes π.
			radian = Math.atan((double) Math.abs(distY)/Math.abs(distX));
			
			System.out.println("radian:"+radian);
			//当前点的x和y都发生了变化
			//第一象限
			if(distX>0 && distY>0){
				
			}
			//第二象限
			else if(distX <0 && distY>=0){
				radian = Math.PI -radian;
			}
			//第三象限
			else if(distX<0&&distY<0){
				radian += Math.PI;
			}
			//第四象限
			else if(distX>0&&distY<0){
				radian = Math.PI*2-radian;
			}
		}
		return radian;
	}
	
	/**
	 * 转换为角度
	 * @param radian
	 * @return
	 */
	public static double transferAngle(double radian){
		return radian/Math.PI*180.0;
	}
	
	public class Direction {
		public static final int up = 0; 

		public static final int down = 1; 

		public static final int left = 2; 

		public static final int right = 3; 
	}

	/**
	 * 逆时针转换
	 * 
	 * @param srcPoint
	 * @param distPoint
	 * @return
	 */
	public static double getAnticlockwiseRadian(Point srcPoint, Point distPoint) {
		if (srcPoint == null || distPoint == null) {
			return 0;
		}

		double radian = getRadian(srcPoint, distPoint);
		radian = Math.PI * 2 - radian;
		return radian;
	}
	
	/**
	 * 转换到屏幕布局所需要的弧度
	 * @param srcPoint
	 * @param distPoint
	 * @return
	 */
	public static double getScreenRadian(Point srcPoint, Point distPoint){
		if (srcPoint == null || distPoint == null) {
			return 0;
		}
		double radian  = getAnticlockwiseRadian(srcPoint, distPoint);
		// Rotating by π/2 and wrapping makes up 0 and right π/2. Right starts as 0, becomes 2π +
		// π/2, and wraps to π/2, which is 90 degrees.
		radian = radian + Math.PI / 2.0;
		radian = radian % (Math.PI * 2);
		
		return radian;
	}
	
	/**
	 * 转换到屏幕布局所需要的角度
	 * @param srcPoint
	 * @param distPoint
	 * @return
	 */
	public static double getScreenAngle(Point srcPoint, Point distPoint){
		return  transferAngle(getScreenRadian(srcPoint, distPoint));
	}
}
