package com.syrafen.blurayemulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import bdjhost.Main;
import bdjhost.TestDisc;

import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.io.File;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The player's keys and pointer, from the launcher's commands, reach an xlet and its component. */
public class InputTest
{
	/** What the test xlet got, in order. */
	public static Vector mGot = new Vector();

	private static BDJEmulator mEmulator;

	private static final String XLET =
		"package t;\n"
		+ "import java.awt.*;\n"
		+ "import java.awt.event.*;\n"
		+ "import java.util.Vector;\n"
		+ "import org.dvb.event.*;\n"
		+ "public class InputXlet implements javax.tv.xlet.Xlet, UserEventListener {\n"
		+ "	static Vector got = com.syrafen.blurayemulator.InputTest.mGot;\n"
		+ "	public void initXlet(javax.tv.xlet.XletContext c) {}\n"
		+ "	public void startXlet() {\n"
		+ "		UserEventRepository r = new UserEventRepository(\"arrows\");\n"
		+ "		r.addAllArrowKeys();\n"
		+ "		EventManager.getInstance().addUserEventListener(this, r);\n"
		+ "		Container plane = (Container)((Container)com.renvira.havi.ui.port.generic.Screen.getFrame().getComponent(0)).getComponent(0);\n"
		+ "		Container scene = new Container();\n"
		+ "		scene.setBounds(100, 100, 400, 300);\n"
		+ "		Component button = new Component() {};\n"
		+ "		button.setName(\"button\");\n"
		+ "		button.setBounds(50, 50, 100, 40);\n"
		+ "		button.addKeyListener(new KeyAdapter() {\n"
		+ "			public void keyPressed(KeyEvent e) { got.addElement(\"awt \" + e.getKeyCode()); }\n"
		+ "		});\n"
		+ "		button.addMouseListener(new MouseAdapter() {\n"
		+ "			public void mouseClicked(MouseEvent e) { got.addElement(\"click \" + e.getX() + \",\" + e.getY()); }\n"
		+ "		});\n"
		+ "		scene.add(button);\n"
		+ "		plane.add(scene);\n"
		+ "		button.requestFocus();\n"
		+ "	}\n"
		+ "	public void pauseXlet() {}\n"
		+ "	public void destroyXlet(boolean u) {}\n"
		+ "	public void userEventReceived(UserEvent e) { got.addElement(\"user \" + e.getCode() + \" \" + e.getType()); }\n"
		+ "}\n";

	@BeforeClass
	public static void boot() throws Exception
	{
		File disc = TestDisc.create("title 1 jar 00001 xlet t.InputXlet org 1 app 1\n");
		TestDisc.addJar(disc, "00001", new String[] { "t.InputXlet", XLET });
		mEmulator = TestDisc.boot(disc);
		// the xlet starts on the player's title thread and its button takes the focus
		for (int i = 0; i < 100 && !isButtonFocused(); i++)
			Thread.sleep(100);
		assertTrue(isButtonFocused());
	}

	private static boolean isButtonFocused()
	{
		return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() != null
			&& "button".equals(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner().getName());
	}

	/** Runs a launcher command and waits until the AWT events it posted are dispatched. */
	private static void command(String line) throws Exception
	{
		mGot.clear();
		Main.command(line);
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	@Test
	public void keyReachesSharedListenerAndFocusedComponent() throws Exception
	{
		command("key 38");
		// the AWT event is dispatched on its own thread, so its place among the others varies
		assertEquals(3, mGot.size());
		assertTrue(mGot.contains("user 38 401"));
		assertTrue(mGot.contains("user 38 402"));
		assertTrue(mGot.contains("awt 38"));
	}

	@Test
	public void keyOutsideTheRepositoryGoesOnlyToTheFocusedComponent() throws Exception
	{
		command("key 65");
		assertEquals("[awt 65]", mGot.toString());
	}

	@Test
	public void clickReachesComponentUnderItAndIsClickableAnswersForTheFocusedOne() throws Exception
	{
		// the button is at 50,50 in a scene at 100,100: 150..250 x 150..190 in the frame
		command("click 210 170");
		assertEquals("[click 60,20]", mGot.toString());
		command("click 120 120");
		assertEquals("[]", mGot.toString());
		assertTrue(mEmulator.IsClickable(210, 170));
		assertFalse(mEmulator.IsClickable(120, 120));
		assertFalse(mEmulator.IsClickable(60, 60));
	}
}
