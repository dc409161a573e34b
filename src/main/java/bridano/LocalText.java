/*
 * Keeps a lazily built table of 69 icon slots, indexed 0 to 68, that callers fetch by number
 * through getIcon. The first request fills the table from a few image strips, cutting each strip
 * into square frames and placing them in fixed slots, plus a standalone checkbox image. Slots
 * still empty on a later request are filled one file at a time by loadIcon, but only while
 * Settings.additionalImages is set. The same flag decides whether the contacts strip is cut at
 * all. Nothing resets the table, so a later change to the flag does not re-cut the strips.
 */
package bridano;

final class LocalText
{
	/**
	 * Null until the first getIcon call; once built, its length stays 69 and slots are only filled
	 * after that, never cleared.
	 */
	private static SpriteImage[] icons = null;

	/**
	 * Runs once, from getIcon, and must run before loadIcon, which writes into the array without
	 * checking that it exists.
	 */
	private static void loadSprites()
	{
		icons = new SpriteImage[69];

		for (int index = 0; index <= 68; ++index)
		{
			icons[index] = null;
		}

		SpriteImage strip;

		// The status strip is cut in steps of its width, so frames are width-by-width squares at
		// offsets 0, w, 2w and so on; with a 16-pixel-wide strip, frame 5 starts at 80. Each block
		// runs only if its resource loaded; otherwise its slots stay null.
		if ((strip = SpriteImage.fromResource(DeviceUtil.getPathSeparator() + "status_small.png")) != null)
		{
			icons[0] = SpriteImage.cropFrom(strip, 0, 0 *
			                                strip.getWidth(), strip.getWidth(),
			                                strip.getWidth(), 0);
			icons[1] = SpriteImage.cropFrom(strip, 0, 1 *
			                                strip.getWidth(), strip.getWidth(),
			                                strip.getWidth(), 0);
			icons[2] = SpriteImage.cropFrom(strip, 0, 2 *
			                                strip.getWidth(), strip.getWidth(),
			                                strip.getWidth(), 0);
			icons[3] = SpriteImage.cropFrom(strip, 0, 3 *
			                                strip.getWidth(), strip.getWidth(),
			                                strip.getWidth(), 0);
			icons[4] = SpriteImage.cropFrom(strip, 0, 4 *
			                                strip.getWidth(), strip.getWidth(),
			                                strip.getWidth(), 0);
			icons[5] = SpriteImage.cropFrom(strip, 0, 5 *
			                                strip.getWidth(), strip.getWidth(),
			                                strip.getWidth(), 0);
			// Frames 6 and 7 go to slots 66 and 67, not 6 and 7, because slots 6 to 17 receive the
			// hotkey frames below.
			icons[66] = SpriteImage.cropFrom(strip, 0, 6 *
			                                 strip.getWidth(), strip.getWidth(),
			                                 strip.getWidth(), 0);
			icons[67] = SpriteImage.cropFrom(strip, 0, 7 *
			                                 strip.getWidth(), strip.getWidth(),
			                                 strip.getWidth(), 0);
		}

		// The hotkey strip steps by its height instead, so its twelve square frames lie side by
		// side; frame k begins at k times the height and lands in slot 6+k.
		if ((strip = SpriteImage.fromResource(DeviceUtil.getPathSeparator() +
		                                        "hotkeys_small.png")) != null)
		{
			icons[6] = SpriteImage.cropFrom(strip, 0 * strip.getHeight(), 0,
			                                strip.getHeight(), strip.getHeight(), 0);
			icons[7] = SpriteImage.cropFrom(strip, 1 * strip.getHeight(), 0,
			                                strip.getHeight(), strip.getHeight(), 0);
			icons[8] = SpriteImage.cropFrom(strip, 2 * strip.getHeight(), 0,
			                                strip.getHeight(), strip.getHeight(), 0);
			icons[9] = SpriteImage.cropFrom(strip, 3 * strip.getHeight(), 0,
			                                strip.getHeight(), strip.getHeight(), 0);
			icons[10] = SpriteImage.cropFrom(strip, 4 *
			                                 strip.getHeight(), 0, strip.getHeight(),
			                                 strip.getHeight(), 0);
			icons[11] = SpriteImage.cropFrom(strip, 5 *
			                                 strip.getHeight(), 0, strip.getHeight(),
			                                 strip.getHeight(), 0);
			icons[12] = SpriteImage.cropFrom(strip, 6 *
			                                 strip.getHeight(), 0, strip.getHeight(),
			                                 strip.getHeight(), 0);
			icons[13] = SpriteImage.cropFrom(strip, 7 *
			                                 strip.getHeight(), 0, strip.getHeight(),
			                                 strip.getHeight(), 0);
			icons[14] = SpriteImage.cropFrom(strip, 8 *
			                                 strip.getHeight(), 0, strip.getHeight(),
			                                 strip.getHeight(), 0);
			icons[15] = SpriteImage.cropFrom(strip, 9 *
			                                 strip.getHeight(), 0, strip.getHeight(),
			                                 strip.getHeight(), 0);
			icons[16] = SpriteImage.cropFrom(strip, 10 *
			                                 strip.getHeight(), 0, strip.getHeight(),
			                                 strip.getHeight(), 0);
			icons[17] = SpriteImage.cropFrom(strip, 11 *
			                                 strip.getHeight(), 0, strip.getHeight(),
			                                 strip.getHeight(), 0);
		}

		// The three frames land in reverse order: frame 0 in slot 29 and frame 2 in slot 27.
		if ((strip = SpriteImage.fromResource(DeviceUtil.getPathSeparator() +
		                                        "rows.png")) != null)
		{
			icons[29] = SpriteImage.cropFrom(strip, 0 *
			                                 strip.getHeight(), 0, strip.getHeight(),
			                                 strip.getHeight(), 0);
			icons[28] = SpriteImage.cropFrom(strip, 1 *
			                                 strip.getHeight(), 0, strip.getHeight(),
			                                 strip.getHeight(), 0);
			icons[27] = SpriteImage.cropFrom(strip, 2 *
			                                 strip.getHeight(), 0, strip.getHeight(),
			                                 strip.getHeight(), 0);
		}

		// Loaded whole, without cropping or a null check, so slot 36 simply holds null if the
		// image is absent.
		icons[36] = SpriteImage.fromResource(DeviceUtil.getPathSeparator() +
		                                     "checkbox.png");

		// The contacts strip is cut only when additional images are enabled. Otherwise slots 18 to
		// 23, 25, 26, 31 and 38 stay null, and getIcon cannot fill them later because loadIcon has
		// no case for them.
		if (Settings.additionalImages)
		{
			if ((strip = SpriteImage.fromResource(DeviceUtil.getPathSeparator() +
			                                        "contacts.png")) != null)
			{
				icons[38] = SpriteImage.cropFrom(strip, 0, 0 *
				                                 strip.getWidth(), strip.getWidth(),
				                                 strip.getWidth(), 0);
				icons[18] = SpriteImage.cropFrom(strip, 0, 1 *
				                                 strip.getWidth(), strip.getWidth(),
				                                 strip.getWidth(), 0);
				icons[19] = SpriteImage.cropFrom(strip, 0, 2 *
				                                 strip.getWidth(), strip.getWidth(),
				                                 strip.getWidth(), 0);
				icons[20] = SpriteImage.cropFrom(strip, 0, 3 *
				                                 strip.getWidth(), strip.getWidth(),
				                                 strip.getWidth(), 0);
				icons[21] = SpriteImage.cropFrom(strip, 0, 4 *
				                                 strip.getWidth(), strip.getWidth(),
				                                 strip.getWidth(), 0);
				icons[22] = SpriteImage.cropFrom(strip, 0, 5 *
				                                 strip.getWidth(), strip.getWidth(),
				                                 strip.getWidth(), 0);
				icons[23] = SpriteImage.cropFrom(strip, 0, 6 *
				                                 strip.getWidth(), strip.getWidth(),
				                                 strip.getWidth(), 0);
				// Frame 7 goes to slot 31 while frame 8 goes to slot 25, so slot 24 is never
				// filled here.
				icons[31] = SpriteImage.cropFrom(strip, 0, 7 *
				                                 strip.getWidth(), strip.getWidth(),
				                                 strip.getWidth(), 0);
				icons[25] = SpriteImage.cropFrom(strip, 0, 8 *
				                                 strip.getWidth(), strip.getWidth(),
				                                 strip.getWidth(), 0);
				icons[26] = SpriteImage.cropFrom(strip, 0, 9 *
				                                 strip.getWidth(), strip.getWidth(),
				                                 strip.getWidth(), 0);
			}
		}
	}

	/**
	 * Fills one slot from its own file. Only the listed ids have a file; any other id returns with
	 * no change, leaving the slot null.
	 */
	private static void loadIcon(int iconID)
	{
		switch (iconID)
		{
			case 30:
				icons[iconID] = SpriteImage.fromResource(DeviceUtil.getPathSeparator() +
				                "chat.png");
				return;
			case 32:
				icons[iconID] = SpriteImage.fromResource(DeviceUtil.getPathSeparator() +
				                "love-chat-0.png");
				return;
			case 33:
				icons[iconID] = SpriteImage.fromResource(DeviceUtil.getPathSeparator() +
				                "keyboard.png");
				return;
			case 34:
				icons[iconID] = SpriteImage.fromResource(DeviceUtil.getPathSeparator() +
				                "search.png");
				return;
			case 37:
				icons[iconID] = SpriteImage.fromResource(DeviceUtil.getPathSeparator() +
				                "filetransfer.png");
				return;
			case 40:
				icons[iconID] = SpriteImage.fromResource(DeviceUtil.getPathSeparator() +
				                "calling1.png");
				return;
			case 41:
				icons[iconID] = SpriteImage.fromResource(DeviceUtil.getPathSeparator() +
				                "calling2.png");
				return;
			case 42:
				icons[iconID] = SpriteImage.fromResource(DeviceUtil.getPathSeparator() +
				                "calling3.png");
				return;
			case 43:
				icons[iconID] = SpriteImage.fromResource(DeviceUtil.getPathSeparator() +
				                "calling4.png");
				return;
			case 44:
				icons[iconID] = SpriteImage.fromResource(DeviceUtil.getPathSeparator() +
				                "remove.png");
				return;
			case 45:
				icons[iconID] = SpriteImage.fromResource(DeviceUtil.getPathSeparator() +
				                "invite.png");
				return;
			case 49:
				icons[iconID] = SpriteImage.fromResource(DeviceUtil.getPathSeparator() +
				                "love-chat-1.png");
				return;
			case 50:
				icons[iconID] = SpriteImage.fromResource(DeviceUtil.getPathSeparator() +
				                "love-chat-2.png");
				return;
			case 51:
				icons[iconID] = SpriteImage.fromResource(DeviceUtil.getPathSeparator() +
				                "love-chat-3.png");
				return;
			case 52:
				icons[iconID] = SpriteImage.fromResource(DeviceUtil.getPathSeparator() +
				                "love-chat-4.png");
				return;
			case 68:
				icons[iconID] = SpriteImage.fromResource(DeviceUtil.getPathSeparator() +
				                "talkster.png");
				return;
		}
	}

	/**
	 * Returns the icon in slot id, or null for ids outside 0 to 68 and for slots with no image. A
	 * null slot triggers loadIcon on every call while additional images are on, so an absent file
	 * is looked up again each time. For example, getIcon(30) first loads chat.png, then returns
	 * the cached image on later calls.
	 */
	public static SpriteImage getIcon(int id)
	{
		if (icons == null)
		{
			loadSprites();
		}

		if ((id >= 0) && (id <= 68))
		{
			if ((icons[id] == null) && (Settings.additionalImages == true))
			{
				loadIcon(id);
			}

			return icons[id];
		}

		return null;
	}
}
