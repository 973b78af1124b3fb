package com.quarevex.simalbum;

import com.quarevex.simalbum.controllers.MainController;

/**
 * Starts the program: the main controller opens the window and runs the event loop.
 */
public class Main {
	public static void main(String[] args) {
		new MainController().run();
	}
}
