// Stand-in for OnWheelScrollListener of the kankan android-wheel library: told when the user starts
// turning the wheel and when it has come to rest.
package kankan.wheel.widget;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
