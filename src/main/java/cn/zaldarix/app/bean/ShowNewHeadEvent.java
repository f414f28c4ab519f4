package cn.zaldarix.app.bean;

/**
 * EventBus event: a new head picture was uploaded, so the head image should be shown again.
 */
public class ShowNewHeadEvent
{
	public boolean	showNewHead;

	/**
	 * Subscribers show the head image again when showNewHead is true.
	 */
	public ShowNewHeadEvent(boolean showNewHead)
	{
		this.showNewHead = showNewHead;
	}
}
