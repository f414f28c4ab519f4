package cn.zaldarix.app.bean;

/**
 * 寻车结果: the car's position (0 or less means unknown).
 */
public class VehicleControlModle
{
	/**
	 * Check both coordinates are above 0 before using the position.
	 */
	public double	latitude;
	public double	longitude;
}
