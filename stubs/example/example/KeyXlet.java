/*
 * Part of the stand-in for the native Blu-ray player: the example disc's xlet. It listens for the
 * remote's keys and prints what it gets.
 */
package example;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.dvb.event.EventManager;
import org.dvb.event.UserEvent;
import org.dvb.event.UserEventListener;
import org.dvb.event.UserEventRepository;

public class KeyXlet implements Xlet, UserEventListener
{
	public void initXlet(XletContext context)
	{
		System.out.println("KeyXlet: initXlet, app " + context.getXletProperty("dvb.app.id"));
	}

	public void startXlet()
	{
		UserEventRepository repository = new UserEventRepository("keys");
		repository.addAllArrowKeys();
		repository.addAllNumericKeys();
		repository.addAllColourKeys();
		EventManager.getInstance().addUserEventListener(this, repository);
		System.out.println("KeyXlet: startXlet, listening for keys");
	}

	public void pauseXlet()
	{
	}

	public void destroyXlet(boolean unconditional)
	{
		EventManager.getInstance().removeUserEventListener(this);
		System.out.println("KeyXlet: destroyXlet");
	}

	public void userEventReceived(UserEvent e)
	{
		System.out.println("KeyXlet: key " + e.getCode() + (e.getType() == java.awt.event.KeyEvent.KEY_PRESSED ? " pressed" : " released"));
	}
}
