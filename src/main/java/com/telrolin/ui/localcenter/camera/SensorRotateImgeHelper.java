/*
 * Listens to the accelerometer and turns each reading into a device direction, which is then
 * applied to every registered SensorRotateImage. Images are added with putRotateImage, and
 * startSensorListener and stopSensorListener bracket the listening. A reading is skipped while the
 * most recently added image is still animating. Flat or ambiguous positions produce no direction,
 * so the images keep their last orientation.
 */
package com.telrolin.ui.localcenter.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.telrolin.ui.localcenter.camera.SensorRotateImage.Direction;

import java.util.ArrayList;
import java.util.List;

/**
 * 控制手机方向对应的图片旋转
 * 
 */
public class SensorRotateImgeHelper {
	public static final String TAG = "CameraRotateHelper";
	public enum PhoneDirection {VERTICAL_UP, VERTICAL_DOWN, VERTICAL_LEFT, VERTICAL_RIGHT, HORIZONTAL_UPRIGHT, HORIZONTAL_REVERSE, UNKNOWN};

	private List<SensorRotateImage> rotateImages = new ArrayList<SensorRotateImage>();
	private int imageCount = 0;
	private SensorManager sensorManager;
	private Sensor sensor;
	private PhoneDirection curPhoneDirection = PhoneDirection.VERTICAL_UP;
	
	public SensorRotateImgeHelper(Context context) {
		sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}
	
	public PhoneDirection getCurPhoneDirection() {
		return curPhoneDirection;
	}
	
	public void putRotateImage(SensorRotateImage rotateImage) {
		rotateImages.add(rotateImage);
		imageCount = rotateImages.size();
	}
	
	public void stopSensorListener() {
		sensorManager.unregisterListener(sensorListener);
	}
	
	public void startSensorListener() {
		sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
	}
	
	/**
	 * 将所有图片旋转到指定方向
	 * 
	 * @param curDirection
	 */
	public void refresh(Direction curDirection) {
		if(curDirection != null){
			for(SensorRotateImage sensorImage : rotateImages) {
				sensorImage.refresh(curDirection);
			}
		}
	}
	
	private SensorEventListener sensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			// imageCount - 1 indexes the most recently added image, so at least one image must be
			// registered before the listener starts receiving events.
			if(!rotateImages.get(imageCount - 1).getIsRun().get()) {//若最后加入的控件正在旋转，则不做处理
				curPhoneDirection = getPhoneDirection(x, y, z);
				Direction direction = translateDirection(curPhoneDirection);
				refresh(direction);
			} 
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	
	/**
	 * A left tilt of the phone maps to RIGHT (90 degrees) and a right tilt to LEFT (270), which
	 * counter-rotates the images. The horizontal and unknown cases give null, which refresh
	 * ignores.
	 */
	public Direction translateDirection(PhoneDirection phoneDirection) {
		Direction direction = null;
		switch(phoneDirection) {
			case VERTICAL_UP: direction = Direction.UP; break;
			case VERTICAL_DOWN: direction = Direction.DOWN; break;
			case VERTICAL_LEFT: direction = Direction.RIGHT; break;
			case VERTICAL_RIGHT: direction = Direction.LEFT; break;
			default : direction = null; break;
		}
		return direction;
	}
	
	/**
	 * 若Z轴的重力感应在+-8.0-10.0之间，则认定为手机平放在桌子上，不切图片
	 * 
	 * @param x
	 * @param y
	 * @param z
	 * @return
	 */
	private PhoneDirection getPhoneDirection(float x, float y, float z) {
		// Readings are in m/s², with gravity near 9.8. When |z| is above 8 the phone lies flat and
		// x and y are not examined. Otherwise y is tested before x, so y wins when both exceed 6.
		// Example: x=9.5, y=1, z=2 passes the z and y checks and gives VERTICAL_LEFT.
		PhoneDirection direction = PhoneDirection.UNKNOWN;
		if(z > 8.0) {
			direction = PhoneDirection.HORIZONTAL_UPRIGHT;
		} else if(z < -8.0) {
			direction = PhoneDirection.HORIZONTAL_REVERSE;
		} else {
			if(y > 6.0) {
				direction = PhoneDirection.VERTICAL_UP;
			} else if(y < -6.0) {
				direction = PhoneDirection.VERTICAL_DOWN;
			} else if(x > 6.0) {
				direction = PhoneDirection.VERTICAL_LEFT;
			} else if(x < -6.0) {
				direction = PhoneDirection.VERTICAL_RIGHT;
			}
		}
		
		return direction;
	}
}
