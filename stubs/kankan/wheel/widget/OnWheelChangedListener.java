// Stand-in for OnWheelChangedListener of the kankan android-wheel library: told each time the wheel's
// current item changes.
package kankan.wheel.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
