/*
 * Shows lunar-calendar text for one day at a time: the zodiac sign the moon passes through, its
 * phase, and optional tip sections, all derived from a bundled resource of timed sign and phase
 * events. The constructor loads settings from the "Settings" record store, builds the MoonCalendar
 * for now in the chosen time zone, and then loads or creates a licence in the "Licence" record
 * store. The first startApp shows a splash and starts a Timer whose task calls startApp again,
 * which then opens the main form. commandAction routes each command by the screen it came from.
 * Screens are cached in fields and dropped on pause so they are rebuilt later. A one-week licence
 * blocks stepping forward, and an expired licence replaces the content with a message and hides
 * the navigation commands.
 */
package cz.telvinia.LunarniKalendar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.MoonCalendar;
import unnamed.SplashCanvas;
import unnamed.Strings;
import unnamed.TimeZoneEntry;

public class ApplicationMidlet
extends MIDlet
implements CommandListener
{
	/**
	 * Commands are static and shared by all screens; commandAction compares them by reference, so
	 * each screen must add these same instances. Their labels come from Strings.menuLabels by
	 * fixed index.
	 */
	private final static Command exitCommand = new Command(Strings.menuLabels[0], Command.EXIT, 0);
	private final static Command nextCommand = new Command(Strings.menuLabels[1], Command.SCREEN, 1);
	private final static Command previousCommand = new Command(Strings.menuLabels[2], Command.SCREEN, 2);
	private final static Command settingsCommand = new Command(Strings.menuLabels[3], Command.SCREEN, 3);
	private final static Command backCommand = new Command(Strings.menuLabels[4], Command.BACK, 0);
	private final static Command licenceCommand = new Command(Strings.menuLabels[5], Command.SCREEN, 4);
	private final static Command enterKeyCommand = new Command(Strings.menuLabels[6], Command.SCREEN, 1);
	private final static Command submitKeyCommand = new Command(Strings.menuLabels[7], Command.SCREEN, 1);

	// Characters allowed in licence keys
	private final static String LICENCE_CHARS = "pjxhu7vs6kew84tn2bc9f3yzamr5d";

	/**
	 * Set on the first startApp; later calls, including the one made by the splash timer and a
	 * resume after pauseApp, go straight to the main form.
	 */
	private boolean started;
	private Display display;
	/**
	 * The selected zone entry; the DST list writes its dstMode in place.
	 */
	private TimeZoneEntry timeZone;
	/**
	 * The day being shown; Next and Previous move it with addDays, and leaving settings rebuilds
	 * it for the current time.
	 */
	private MoonCalendar moonCalendar;
	private Timer splashTimer;
	private Form mainForm;
	/**
	 * Created lazily and set to null by clearLists, so the next show call rebuilds them from
	 * current state.
	 */
	private List settingsList, dstModeList, timeZoneList, sectionList;
	private Form licenceForm;
	private Form keyForm;
	/**
	 * Twelve characters, generated from LICENCE_CHARS when no licence record exists. They are
	 * shown to the user and also serve as the per-position shift when an entered key is decoded.
	 */
	private char[] licenceKey;
	/**
	 * Computed only in loadLicence, and read when the main form's commands and the licence form's
	 * labels are chosen.
	 */
	private boolean expired;
	/**
	 * Start and end of the licence as UTC milliseconds.
	 */
	private long licenceStart;
	private long licenceEnd;
	/**
	 * True when the licence spans exactly seven days; while set, Next shows a message instead of
	 * advancing.
	 */
	private boolean weekLicence;
	/**
	 * One flag per Strings.tipCategories entry; refreshMainForm reads indices 0 to 5, and index 5
	 * alone controls four sections.
	 */
	private boolean[] enabledSections;

	public
	ApplicationMidlet()
	{
		// Order matters: the calendar needs timeZone from loadSettings, and loadLicence reads the
		// calendar's current UTC time.
		this.loadSettings();
		this.moonCalendar = MoonCalendar.forNow(this.timeZone.offsetMillis, this.timeZone.dstMode);
		this.loadLicence();
	}

	public void
	startApp()
	{
		// The first launch shows the splash for two seconds; the timer task then calls startApp
		// again, which takes the else branch.
		if (!this.started){
			this.started = true;
			this.display = Display.getDisplay(this);
			this.display.setCurrent(new SplashCanvas());
			this.showSplashFor(2000);
		}
		else{
			this.showMainForm();
		}
	}

	public void
	pauseApp()
	{
		// Cancelling the timer here means a pause during the splash stops the delayed startApp;
		// because started is already true, a resume opens the main form directly.
		this.suspend();
	}

	public void
	destroyApp(boolean unconditional)
	{
	}

	private void
	suspend()
	{
		this.cancelTimer();
		this.clearMainForm();
		this.clearLists();
		this.clearLicenceForms();
	}

	/**
	 * Each block handles one source screen and returns, so a command is acted on by at most one
	 * branch.
	 */
	public void
	commandAction(Command c, Displayable d)
	{
		if (d == this.settingsList){
			if (c == List.SELECT_COMMAND){
				// Positions follow the order of Strings.settingLabels as appended in showSettings.
				switch (this.settingsList.getSelectedIndex()){
					case 0:
						this.showTimeZoneList();
						break;
					case 1:
						this.showDstModeList();
						break;
					case 2:
						this.showSectionList();
						break;
				}
			}
			else if (c == ApplicationMidlet.backCommand){
				this.clearLists();
				// Rebuilding the calendar applies any changed zone or DST mode and also resets the
				// shown day to today.
				this.moonCalendar = MoonCalendar.forNow(this.timeZone.offsetMillis, this.timeZone.dstMode);
				this.showMainForm();
			}
			return;
		}

		if (d == this.timeZoneList){
			if (c == ApplicationMidlet.backCommand){
				int sel;
				// The choice is committed only on Back, and it is saved only when it differs from
				// the current entry.
				if ((sel = this.timeZoneList.getSelectedIndex()) != this.timeZone.index){
					this.timeZone = TimeZoneEntry.getEntry(sel);
					this.saveSettings();
				}
				this.showSettings();
			}
			return;
		}

		if (d == this.dstModeList){
			if (c == ApplicationMidlet.backCommand){
				int sel;
				// The DST mode is the list position; the list has two or three entries depending
				// on the zone's observesDst.
				if ((sel = this.dstModeList.getSelectedIndex()) != this.timeZone.dstMode){
					this.timeZone.dstMode = sel;
					this.saveSettings();
				}
				this.showSettings();
			}
			return;
		}

		if (d == this.sectionList){
			if (c == ApplicationMidlet.backCommand){
				// Flags are read from the MULTIPLE list, and any difference replaces the whole
				// array before saving.
				boolean[] nowEnabled = new boolean[this.enabledSections.length];
				this.sectionList.getSelectedFlags(nowEnabled);
				for (int i = 0; i < nowEnabled.length; i++){
					if (nowEnabled[i] != this.enabledSections[i]){
						this.enabledSections = nowEnabled;
						this.saveSettings();
					}
				}
				this.showSettings();
			}
			return;
		}

		if (d == this.licenceForm){
			if (c == ApplicationMidlet.backCommand){
				this.clearLicenceForms();
				this.showMainForm();
			}
			else if (c == ApplicationMidlet.enterKeyCommand){
				this.showKeyEntry();
			}
			return;
		}

		if (d == this.keyForm){
			if (c == ApplicationMidlet.backCommand){
				this.showLicence(false);
			}
			else if (c == ApplicationMidlet.submitKeyCommand){
				try{
					// Decrypt supplied key
					char[] key = new char[12];
					((TextField)this.keyForm.get(0)).getChars(key);
					if (key.length != 12){
						throw new Exception();
					}
					for (int i = 0; i < key.length; i++){
						key[i] = Character.toLowerCase(key[i]);
					}
					for (int i = 0; i < key.length; i++){
						int ndx;
						if ((ndx = LICENCE_CHARS.indexOf(key[i])) < 0){
							throw new Exception();
						}
						int bi = LICENCE_CHARS.indexOf(this.licenceKey[i]);
						key[i] = LICENCE_CHARS.charAt((ndx + bi) % LICENCE_CHARS.length());
					}
					// Validate decrypted key
					if ((key[3] != this.licenceKey[0    ]) ||
						(key[7] != this.licenceKey[5    ]) ||
						(key[11] != this.licenceKey[11])){
						throw new Exception();
					}
					// After decoding, positions 3, 7 and 11 must match device key positions 0, 5
					// and 11. The three remaining triples are base-29 day numbers, and the middle
					// one must equal the last minus the first; for example, day1 = 100 and day3 =
					// 465 require day2 = 365.
					int day1 = decodeDayIndex(new int[] { key[0], key[1], key[2] });
					int day2 = decodeDayIndex(new int[] { key[4], key[5], key[6] });
					int day3 = decodeDayIndex(new int[] { key[8], key[9], key[10] });
					if (day3 - day1 != day2){
						throw new Exception();
					}
					// Save new licence details
					long time2000 = new MoonCalendar(0, (byte)0, 2000, 0 , 1, 0, 0, 0, 0).getUtcTime();
					long time2015 = new MoonCalendar(0, (byte)0, 2015, 11, 31, 0, 0, 0, 0).getUtcTime();
					// Day numbers count whole days from the zero-offset time2000. When day1 equals
					// day3, the end time falls back to time2015 rather than a zero-length span.
					this.licenceStart = day1 * 86400000L + time2000;
					this.licenceEnd = day1 == day3 ? time2015 : day3 * 86400000L + time2000;
					// Clearing the flag lets Next work at once; expired is left unchanged, so the
					// main form's commands still reflect the state at startup.
					this.weekLicence = false;
					this.saveLicence();
					// Display info to user
					this.clearLicenceForms();
					this.showLicence(true);
				}
				catch (Exception e){
					// Any failure clears the field and shows a two-second error alert, after which
					// the key form is shown again.
					e.printStackTrace();
					this.clearKeyField();
					Alert a = new Alert("", Strings.licenseErrorMessages[3], null, AlertType.ERROR);
					a.setTimeout(2000);
					this.display.setCurrent(a, this.keyForm);
				}
			}
			return;
		}

		if (d == this.mainForm){
			if (c == ApplicationMidlet.exitCommand){
				this.exitApp();
			}
			else if (c == ApplicationMidlet.nextCommand){
				// Only forward movement is limited for a week licence; Previous is always
				// available.
				if (!this.weekLicence){
					this.moonCalendar.addDays(1);
					this.refreshMainForm();
				}
				else{
					Alert a;
					(a = new Alert("", Strings.activationMessages[0], null, AlertType.INFO)).setTimeout(2000);
					this.display.setCurrent(a, this.mainForm);
				}
			}
			else if (c == ApplicationMidlet.previousCommand){
				this.moonCalendar.addDays(-1);
				this.refreshMainForm();
			}
			else if (c == ApplicationMidlet.settingsCommand){
				this.showSettings();
			}
			else if (c == ApplicationMidlet.licenceCommand){
				this.showLicence(false);
			}
		}
	}

	/**
	 * The task runs on the Timer's thread. It stops and forgets the timer through cancelSplash,
	 * then calls startApp, which the started flag routes to showMainForm.
	 */
	private void
	showSplashFor(long duration)
	{
		TimerTask splash;
		splash = new TimerTask(){
			// The outer instance is captured so it can be passed to the static cancelSplash.
			private final ApplicationMidlet midlet = ApplicationMidlet.this;
			public final void
			run()
			{
				ApplicationMidlet.cancelSplash(this.midlet);
				this.midlet.startApp();
			}
		};
		this.splashTimer = new Timer();
		this.splashTimer.schedule(splash, duration);
	}

	private void
	cancelTimer()
	{
		if (this.splashTimer != null){
			this.splashTimer.cancel();
			this.splashTimer = null;
		}
	}

	/**
	 * The command set is fixed from expired when the form is first built; clearMainForm must run
	 * before a change to it can show up.
	 */
	private void
	showMainForm()
	{
		if (this.mainForm == null){
			this.mainForm = new Form("");
			this.mainForm.addCommand(ApplicationMidlet.exitCommand);
			if (!this.expired){
				this.mainForm.addCommand(ApplicationMidlet.nextCommand);
				this.mainForm.addCommand(ApplicationMidlet.previousCommand);
				this.mainForm.addCommand(ApplicationMidlet.settingsCommand);
			}
			this.mainForm.addCommand(ApplicationMidlet.licenceCommand);
			this.mainForm.setCommandListener(this);
		}
		// Content is filled before the form is made current.
		this.refreshMainForm();
		this.display.setCurrent(this.mainForm);
	}

	/**
	 * Rebuilds the title and all items for moonCalendar's day. It streams moon.dat: a header
	 * holding the data start time and two starting counts, then 16-bit little-endian records. Each
	 * record holds the minutes since the previous event in its upper 12 bits and an event type in
	 * its low 4 bits, where type 0 is a sign change and type 1 is a phase change. Counting each
	 * type's events up to the end of the shown day gives the current sign and phase.
	 */
	private void
	refreshMainForm()
	{
		this.mainForm.setTitle(ApplicationMidlet.formatDate(this.moonCalendar, true));
		// Deleting from the end avoids index shifts while the form empties.
		while (this.mainForm.size() > 0){
			this.mainForm.delete(this.mainForm.size() - 1);
		}
		if (this.expired){
			this.mainForm.append(Strings.licenseErrorMessages[(this.weekLicence ? 2 : 1)]);
		}
		else{
			int[] counts = new int[2];
			long[] times = new long[2];
			long fullTime = 0;
			InputStream data = this.getClass().getResourceAsStream("/cz/telvinia/LunarniKalendar/res/data/moon.dat");
			try{
				// Skip first byte
				data.read();
				// Start time of the data set
				MoonCalendar start = new MoonCalendar(0, 0, data.read() + 2000, data.read() - 1, data.read(), data.read(), data.read(), 0, 0);
				// Calculate relevant time offset
				long checkTime = this.moonCalendar.getEndOfDay() + this.moonCalendar.getDstOffset();
				// Java evaluates arguments left to right, so the header reads give year offset,
				// one-based month (made zero-based), day, hour and minute in that order. checkTime
				// is the day's end shifted by its DST offset; events up to that point are counted.
				long base = start.getUtcTime();
				if (checkTime < base){
					// Day lies before the start of the data
					throw new IOException();
				}
				// Load phase counts
				for (int i = 0; i < 2; i++){
					// These starting counts let the running totals continue each cycle from the
					// data's start time.
					counts[i] = data.read();
				}
				// Skips the next 14 header bytes, which are not used here.
				data.skip(14);
				int d;
				for (;;){
					// The low byte comes first; for example, bytes 0x31, 0x02 give d = 0x231, a
					// delta of 0x231 >>> 4 = 35 minutes and type 0x231 & 0x0f = 1. At end of
					// stream a read returns -1, which makes d negative.
					d = (data.read() | (data.read() << 8));
					base += (d >>> 4) * 60000L;
					// The first event after checkTime is not counted, so counts and times describe
					// the last event at or before the day's end.
					if ((base > checkTime) || (d < 0)){
						break;
					}
					int ephType = d & 0x0f;
					counts[ephType]++;
					times[ephType] = base;
					// fullTime keeps the time of the latest type-1 event whose running count is
					// even; the fasting section measures from it.
					if ((ephType == 1) && (counts[ephType] % 2 == 0)){
						fullTime = base;
					}
				}
				// A negative d means the records ran out before passing checkTime, so the shown
				// day lies beyond the data.
				if (d < 0){
					// Data ended before the requested day
					times = null;
					counts = null;
				}
				data.close();
			}
			catch (IOException ioe){
				times = null;
				counts = null;
				try{
					data.close();
				}
				catch (IOException e){}
			}
			if ((counts == null) || (times == null)){
				this.mainForm.append(Strings.licenseErrorMessages[0]);
			}
			else{
				StringBuffer txt = new StringBuffer();
				// Astrological sign
				int mvIdx = counts[0];
				if (times[0] >= this.moonCalendar.getStartOfDay() + this.moonCalendar.getDstOffset()){
					// Sign change is not before today
					mvIdx = (mvIdx % 12);
					MoonCalendar moonChange = new MoonCalendar(this.timeZone.offsetMillis, this.timeZone.dstMode, times[0]);
					// times[0] can exceed the day's end only by up to the DST offset, because
					// checkTime includes that offset; in that case the "tomorrow" wording is used.
					txt.append(Strings.format(
						(times[0] > this.moonCalendar.getEndOfDay() ? "Morgen um {0} Uhr tritt er in {1} ein." : "Um {0} tritt er in {1} ein."),
						new Object[] { ApplicationMidlet.formatTime(moonChange, (byte)0, false), Strings.zodiacSignsEntered[mvIdx] }));
					txt.append(" ");
					mvIdx += 12 - 1;
				}
				mvIdx = (mvIdx % 12);
				// Inserting at the front puts the sign sentence before any change sentence
				// appended earlier.
				txt.insert(0, " ");
				txt.insert(0, Strings.format("Der Mond durchwandert {0}.", new Object[] { Strings.zodiacAccusative[mvIdx] }));
				// Moon phase
				int mpIdx = (counts[1] % 4) * 2;
				if (times [1] < this.moonCalendar.getStartOfDay()){
					// Phase changed before today
					mpIdx += 1;
				}
				else if (times[1] > this.moonCalendar.getEndOfDay()){
					// Phase changes after today
					mpIdx -= 1;
				}
				if ((mpIdx == 0) || (mpIdx == 2) || (mpIdx == 4) || (mpIdx == 6)){
					MoonCalendar phaseChange = new MoonCalendar(this.timeZone.offsetMillis, this.timeZone.dstMode, times[1]);
					txt.append(Strings.format(Strings.moonPhaseTexts[mpIdx], new Object[] { ApplicationMidlet.formatTime(phaseChange, (byte)1, true) }));
					txt.append(" ");
				}
				// Values below 4, including -1, count as waxing for the tip sections.
				boolean waxing = (mpIdx < 4);
				// Drops the trailing space; txt is never empty because the sign sentence and a
				// space were inserted.
				txt.setLength(txt.length() - 1);
				this.mainForm.append(txt.toString());
				// Section "fasting"
				if (this.enabledSections[0]){
					Vector notes = new Vector();
					int noteIndex = -1;
					if ((mpIdx == 0) || (mpIdx == 4)){
						notes.addElement(new String[] {
							Strings.fastingTips[0],
							"Ausreichend Wasser oder Kr\u00e4utertee trinken."
						});
						noteIndex = notes.size() - 1;
					}
					// The fasting note is shown when the day's bounds contain the time eleven days
					// after fullTime.
					long yogaFastingDay = fullTime + 11 * 86400000L;
					if ((yogaFastingDay >= this.moonCalendar.getStartOfDay()) && (yogaFastingDay <= this.moonCalendar.getEndOfDay())){
						// 11 days after fullTime
						notes.addElement(new String[] {
							Strings.fastingTips[1],
							"Ausreichend Wasser oder Kr\u00e4utertee trinken."
						});
						noteIndex = notes.size() - 1;
					}
					if (noteIndex < 0){
						if (notes.size() > 0){
							int dayNumber = (int)(this.moonCalendar.getStartOfDay() / 86400000);
							Random random = new Random(dayNumber);
							if ((dayNumber % 3) == 0){
								noteIndex = Math.abs(random.nextInt() % notes.size());
							}
						}
					}
					if (noteIndex > -1){
						String secHead = Strings.tipCategories[0] + ":";
						String[] src = (String[])notes.elementAt(noteIndex);
						// Two-element entries hold a format pattern and the value that fills its
						// {0}.
						if (src.length == 2){
							src[0] = Strings.format(src[0], new Object[] { src[1] });
						}
						this.mainForm.append(new StringItem(secHead, src[0]));
					}
					notes.removeAllElements();
				}
				// Section "body parts"
				if (this.enabledSections[1]){
					StringBuffer s1 = new StringBuffer();
					s1.append(Strings.format("Der Mond im {0} beeinflusst {1}.",
						new Object[] { Strings.zodiacDative[mvIdx], Strings.bodyPartsBySign[mvIdx] }));
					// The formatted sentence is never empty, so this section always appears when
					// enabled.
					if (s1.length() > 0){
						this.mainForm.append(new StringItem(Strings.tipCategories[1] + ":", s1.toString()));
					}
				}
				// Section "body care"
				if (this.enabledSections[2]){
					StringBuffer s1 = new StringBuffer();
					// Tips are appended without separators, and the final character of the
					// combined text is removed before display.
					if (mvIdx == 6){
						s1.append(Strings.careAndHouseholdTips[0]);
					}
					else if (mvIdx == 7){
						s1.append(Strings.careAndHouseholdTips[1]);
					}
					else if ((mvIdx == 1) || (mvIdx == 5)){
						s1.append(Strings.careAndHouseholdTips[2]);
					}
					if (mvIdx == 11){
						// Months before June are January to May.
						if (this.moonCalendar.getCalendar().get(Calendar.MONTH) < Calendar.JUNE && !waxing){
							s1.append(Strings.careAndHouseholdTips[5]);
						}
						else{
							s1.append(Strings.careAndHouseholdTips[6]);
						}
					}
					else{
						if (waxing){
							s1.append(Strings.careAndHouseholdTips[4]);
						}
						else{
							s1.append(Strings.careAndHouseholdTips[3]);
						}
					}
					if (s1.length() > 0){
						s1.setLength(s1.length() - 1);
						this.mainForm.append(new StringItem(Strings.tipCategories[2] + ":", s1.toString()));
					}
				}
				// Section "household"
				if (this.enabledSections[3]){
					StringBuffer s1 = new StringBuffer();
					// Each rule adds a tip for its group of sign indices, and some rules apply
					// only while waning.
					if (mvIdx == 5 || mvIdx == 9 || mvIdx == 1){
						s1.append(Strings.careAndHouseholdTips[7]);
					}
					if (mvIdx == 2 || mvIdx == 6 || mvIdx == 10 || mvIdx == 4 || mvIdx == 8 || mvIdx == 0){
						s1.append(Strings.careAndHouseholdTips[8]);
						if (!waxing){
							s1.append(Strings.careAndHouseholdTips[9]);
						}
					}
					if (!waxing){
						if (mvIdx == 1 || mvIdx == 5 || mvIdx == 9){
							s1.append(Strings.careAndHouseholdTips[11]);
						}
						if (mvIdx == 4 || mvIdx == 8 || mvIdx == 0){
							s1.append(Strings.careAndHouseholdTips[12]);
						}
					}
					if (mvIdx == 6 || mvIdx == 5 || mvIdx == 9 || mvIdx == 1){
						s1.append(Strings.careAndHouseholdTips[14]);
					}
					else if (!waxing){
						s1.append(Strings.careAndHouseholdTips[13]);
					}
					if (s1.length() > 0){
						s1.setLength(s1.length() - 1);
						this.mainForm.append(new StringItem(Strings.tipCategories[3] + ":", s1.toString()));
					}
				}
				// Section "garden"
				if (this.enabledSections[4]){
					StringBuffer s1 = new StringBuffer();
					// For each sign index, the first value selects from plantDayTypes and the
					// second from moonPhaseSuffixes.
					final byte[][] plantDays = new byte[][] {
						{ 2, 1 }, { 3, 1 }, { 0, 0 }, { 1, 0 }, { 2, 2 }, { 3, 1 }, { 0, 1 }, { 1, 1 }, { 2, 1 }, { 3, 1 }, { 0, 2 }, { 1, 0 }
					};
					s1.append(Strings.plantDayTypes[plantDays[mvIdx][0]]);
					s1.append(Strings.moonPhaseSuffixes[plantDays[mvIdx][1]]);
					// Each sign lists its activities from gardenActivitiesByMoonDay, with some
					// included only when waxing or only when waning. mpIdx == 0 marks a day on
					// which a type-1 change with count % 4 == 0 occurs.
					switch (mvIdx){
						case 0:
							s1.append(" ");
							s1.append("Der heutige Tag ist f\u00fcr fast alle Gartenarbeiten ungeeignet.");
							break;
						case 1:
							s1.append(" ");
							s1.append("Geeigneter Tag f\u00fcr");
							s1.append(" ");
							s1.append(Strings.gardenActivitiesByMoonDay[mvIdx][0]);
							s1.append(", ");
							s1.append(Strings.gardenActivitiesByMoonDay[mvIdx][1]);
							s1.append(", ");
							s1.append(Strings.gardenActivitiesByMoonDay[mvIdx][2]);
							if (!waxing){
								s1.append(", ");
								s1.append(Strings.gardenActivitiesByMoonDay[mvIdx][3]);
							}
							s1.append(". ");
							s1.append("Alles, was Sie heute ernten, sollten Sie z\u00fcgig verbrauchen.");
							break;
						case 2:
							s1.append(" ");
							s1.append("Geeigneter Tag f\u00fcr");
							s1.append(" ");
							s1.append(Strings.gardenActivitiesByMoonDay[mvIdx][0]);
							if ((mpIdx == 0) || !waxing){
								s1.append(", ");
								s1.append(Strings.gardenActivitiesByMoonDay[mvIdx][1]);
							}
							if (!waxing){
								s1.append(", ");
								s1.append(Strings.gardenActivitiesByMoonDay[mvIdx][2]);
							}
							s1.append(", ");
							s1.append(Strings.gardenActivitiesByMoonDay[mvIdx][3]);
							s1.append(".");
							break;
						case 3:
							s1.append(" ");
							s1.append("Geeigneter Tag f\u00fcr");
							s1.append(" ");
							s1.append(Strings.gardenActivitiesByMoonDay[mvIdx][0]);
							s1.append(", ");
							s1.append(Strings.gardenActivitiesByMoonDay[mvIdx][1]);
							if (!waxing){
								s1.append(", ");
								s1.append(Strings.gardenActivitiesByMoonDay[mvIdx][2]);
							}
							s1.append(".");
							break;
						case 4:
							s1.append(" ");
							s1.append("Geeigneter Tag f\u00fcr");
							s1.append(" ");
							s1.append(Strings.gardenActivitiesByMoonDay[mvIdx][0]);
							s1.append(".");
							break;
						case 5:
							s1.append(" ");
							s1.append("Geeigneter Tag f\u00fcr");
							s1.append(" ");
							s1.append(Strings.gardenActivitiesByMoonDay[mvIdx][0]);
							s1.append(", ");
							s1.append(Strings.gardenActivitiesByMoonDay[mvIdx][1]);
							s1.append(", ");
							s1.append(Strings.gardenActivitiesByMoonDay[mvIdx][2]);
							s1.append(".");
							break;
						case 6:
							s1.append(" ");
							s1.append("Geeigneter Tag f\u00fcr");
							s1.append(" ");
							if (waxing){
								s1.append(Strings.gardenActivitiesByMoonDay[mvIdx][0]);
								s1.append(", ");
							}
							s1.append(Strings.gardenActivitiesByMoonDay[mvIdx][1]);
							s1.append(", ");
							s1.append(Strings.gardenActivitiesByMoonDay[mvIdx][2]);
							if (waxing){
								s1.append(", ");
								s1.append(Strings.gardenActivitiesByMoonDay[mvIdx][3]);
							}
							s1.append(", ");
							s1.append(Strings.gardenActivitiesByMoonDay[mvIdx][4]);
							if (!waxing){
								s1.append(", ");
								s1.append(Strings.gardenActivitiesByMoonDay[mvIdx][5]);
							}
							s1.append(".");
							break;
						case 7:
							s1.append(" ");
							s1.append("Geeigneter Tag f\u00fcr");
							s1.append(" ");
							s1.append(Strings.gardenActivitiesByMoonDay[mvIdx][0]);
							s1.append(", ");
							s1.append(Strings.gardenActivitiesByMoonDay[mvIdx][1]);
							if (waxing){
								s1.append(", ");
								s1.append(Strings.gardenActivitiesByMoonDay[mvIdx][2]);
							}
							s1.append(", ");
							s1.append(Strings.gardenActivitiesByMoonDay[mvIdx][3]);
							s1.append(".");
							break;
						case 8:
							s1.append(" ");
							s1.append("Geeigneter Tag f\u00fcr");
							s1.append(" ");
							s1.append(Strings.gardenActivitiesByMoonDay[mvIdx][0]);
							s1.append(".");
							break;
						case 9:
							s1.append(" ");
							s1.append("Geeigneter Tag f\u00fcr");
							s1.append(" ");
							s1.append(Strings.gardenActivitiesByMoonDay[mvIdx][0]);
							s1.append(", ");
							s1.append(Strings.gardenActivitiesByMoonDay[mvIdx][1]);
							s1.append(", ");
							s1.append(Strings.gardenActivitiesByMoonDay[mvIdx][2]);
							s1.append(".");
							break;
						case 10:
							s1.append(" ");
							s1.append("Geeigneter Tag f\u00fcr");
							s1.append(" ");
							s1.append(Strings.gardenActivitiesByMoonDay[mvIdx][0]);
							if (!waxing){
								s1.append(", ");
								s1.append(Strings.gardenActivitiesByMoonDay[mvIdx][1]);
							}
							if ((mpIdx == 0) || !waxing){
								s1.append(", ");
								s1.append(Strings.gardenActivitiesByMoonDay[mvIdx][2]);
							}
							s1.append(".");
							break;
						case 11:
							s1.append(" ");
							s1.append("Geeigneter Tag f\u00fcr");
							s1.append(" ");
							s1.append(Strings.gardenActivitiesByMoonDay[mvIdx][0]);
							if (!waxing){
								s1.append(", ");
								s1.append(Strings.gardenActivitiesByMoonDay[mvIdx][1]);
								s1.append(", ");
								s1.append(Strings.gardenActivitiesByMoonDay[mvIdx][2]);
							}
							s1.append(", ");
							s1.append(Strings.gardenActivitiesByMoonDay[mvIdx][3]);
							s1.append(".");
							break;
					}
					this.mainForm.append(new StringItem(Strings.tipCategories[4] + ":", s1.toString()));
				}
				// Section "chakras"
				if (this.enabledSections[5]){
					StringBuffer s1 = new StringBuffer();
					byte[][] chks = new byte[][] {
						{ 4, 5 }, { 5, 6 }, { 0, 6 }, { 0, 4 }, { 4 }, { 1 }, { 2, 3 }, { 2 }, { 1, 3 }, { 0, 1 }, { 2, 5 }, { 0 }
					};
					// chks maps each sign to indices in chakraNames. The names are joined with
					// commas and " und " before the last, so {2, 3} gives "name2 und name3" and
					// {4} gives the single name.
					for (int i = 0; i < chks[mvIdx].length; i++){
						s1.append(Strings.chakraNames[chks[mvIdx][i]]);
						if (i == chks[mvIdx].length - 2){
							// Last two elements -> use "and"
							s1.append(" und ");
						}
						else if (i < chks[mvIdx].length - 1){
							// Not last element -> use comma
							s1.append(", ");
						}
					}
					if (s1.length() > 0){
						s1 = new StringBuffer(Strings.format("Der Mond im {0} beeinflusst {1}.",
							new Object[] { Strings.zodiacDative[mvIdx], s1.toString() }));
						// Header index 1 is used when the sign has more than one chakra.
						int index = (chks[mvIdx].length > 1 ? 1 : 0);
						s1.append(Strings.format(" {0} k\u00f6nnen Sie durch Benutzung der unten angef\u00fchrten Farben, Steine und Essenzen harmonisieren.",
							new Object[] { Strings.chakraHeaders[index] }));
						this.mainForm.append(new StringItem(Strings.tipCategories[5] + ":", s1.toString()));
					}
				}
				// Section "chakra colors"
				if (this.enabledSections[5]){
					byte[][] chks = new byte[][] {
						{ 4, 5 }, { 5, 6 }, { 0, 6 }, { 0, 4 }, { 4 }, { 1 }, { 2, 3 }, { 2 }, { 1, 3 }, { 0, 1 }, { 2, 5 }, { 0 }
					};
					StringBuffer s1 = new StringBuffer();
					for (int i = 0; i < chks[mvIdx].length; i++){
						s1.append(Strings.chakraColors[chks[mvIdx][i]]);
						s1.append(", ");
					}
					if (s1.length() > 0){
						s1.setLength(s1.length() - 2);
						this.mainForm.append(new StringItem(Strings.tipCategories[6] + ":", s1.toString()));
						// Append color representation
						if (this.display.isColor() && (this.display.numColors() > 4095)){
							// Indexed by the same chakra indices as Strings.chakraColors.
							int[] colors = new int[]{
								0x00ED1C24,
								0x00F7941D,
								0x00FFE600,
								0x009ACA3C,
								0x0023AAE5,
								0x00381482,
								0x008B0EA6,
								0x00FFFFFF
							};
							// The Canvas exists only to read the screen width. A width of 176
							// gives cell 22, an image of 2 + 20n by 22, and 18x18 squares at x = 2
							// + 20i, each framed by 2 px of black.
							int cell = new Canvas(){public final void paint(Graphics g){}}.getWidth() / 8;
							if (cell > 24){
								cell = 24;
							}
							Image img = Image.createImage(2 + (cell - 2) * chks[mvIdx].length, cell);
							Graphics g = img.getGraphics();
							g.setColor(0/*black*/);
							g.fillRect(0, 0, img.getWidth(), img.getHeight());
							for (int i = 0; i < chks[mvIdx].length; i++){
								g.setColor(colors[chks[mvIdx][i]]);
								g.fillRect(2 + (cell - 2) * i, 2, cell - 4, cell - 4);
							}
							// Passes an immutable copy of the drawn image to the ImageItem.
							this.mainForm.append(new ImageItem(null, Image.createImage(img), ImageItem.LAYOUT_NEWLINE_BEFORE | ImageItem.LAYOUT_NEWLINE_AFTER, null));
						}
					}
				}
				// Section "corresponding gemstones"
				if (this.enabledSections[5]){
					// For each sign, indices into Strings.gemstones.
					final byte[][] gems = new byte[][] {
						{ 17, 18, 19, 20, 21, 22 },
						{ 20, 21, 22, 23, 24 },
						{ 0, 1, 2, 3, 4, 5, 23, 24 },
						{ 0, 1, 2, 3, 4, 5, 17, 18, 19 },
						{ 17, 18, 19 },
						{ 6, 7 },
						{ 8, 9, 10, 11, 12, 13, 14, 15, 16 },
						{ 8, 9, 10, 11 },
						{ 6, 7, 12, 13, 14, 15, 16 },
						{ 0, 1, 2, 3, 4, 5, 6, 7 },
						{ 8, 9, 20, 21, 22 },
						{ 0, 1, 2, 3, 4, 5 }
					};
					StringBuffer s1 = new StringBuffer();
					for (int i = 0; i < gems[mvIdx].length; i++){
						s1.append(Strings.gemstones[gems[mvIdx][i]]);
						s1.append(", ");
					}
					if (s1.length() > 0){
						s1.setLength(s1.length() - 2);
						this.mainForm.append(new StringItem(Strings.tipCategories[7] + ":", s1.toString()));
					}
				}
				// Section "essential oils"
				if (this.enabledSections[5]){
					// For each sign, indices into Strings.essentialOils.
					final byte[][] oils = new byte[][] {
						{ 8, 9, 10, 11 },
						{ 10, 11, 12, 13 },
						{ 0, 1, 12, 13 },
						{ 0, 1, 8, 9 },
						{ 8, 9 },
						{ 2, 3 },
						{ 4, 5, 6, 7 },
						{ 4, 5, 6 },
						{ 2, 3, 7 },
						{ 0, 1, 2, 3 },
						{ 4, 5, 6, 10, 11 },
						{ 0, 1 }
					};
					StringBuffer s1 = new StringBuffer();
					for (int i = 0; i < oils[mvIdx].length; i++){
						s1.append(Strings.essentialOils[oils[mvIdx][i]]);
						s1.append(", ");
					}
					if (s1.length() > 0){
						s1.setLength(s1.length() - 2);
						this.mainForm.append(new StringItem(Strings.tipCategories[8] + ":", s1.toString()));
					}
				}
			}
		}
	}

	/**
	 * Builds day.month.year without zero padding, optionally preceded by a weekday abbreviation
	 * with Monday at index 0; day 5 with MONTH 2 gives "5.3." followed by the year.
	 */
	private static String
	formatDate(MoonCalendar moonCalendar, boolean weekDay)
	{
		Calendar c = moonCalendar.getCalendar();
		String sDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		String sMonth = String.valueOf(c.get(Calendar.MONTH) + 1);
		String sYear = String.valueOf(c.get(Calendar.YEAR));
		if (weekDay){
			String dayOfWeek = null;
			switch (c.get(Calendar.DAY_OF_WEEK)){
				case Calendar.MONDAY:
					dayOfWeek = Strings.weekdayAbbreviations[0];
					break;
				case Calendar.TUESDAY:
					dayOfWeek = Strings.weekdayAbbreviations[1];
					break;
				case Calendar.WEDNESDAY:
					dayOfWeek = Strings.weekdayAbbreviations[2];
					break;
				case Calendar.THURSDAY:
					dayOfWeek = Strings.weekdayAbbreviations[3];
					break;
				case Calendar.FRIDAY:
					dayOfWeek = Strings.weekdayAbbreviations[4];
					break;
				case Calendar.SATURDAY:
					dayOfWeek = Strings.weekdayAbbreviations[5];
					break;
				case Calendar.SUNDAY:
					dayOfWeek = Strings.weekdayAbbreviations[6];
					break;
				default:
					dayOfWeek = "";
			}
			return Strings.format("{3} {0}.{1}.{2}", new Object[] { sDay, sMonth, sYear, dayOfWeek });
		}
		return Strings.format("{0}.{1}.{2}", new Object[] { sDay, sMonth, sYear });
	}

	/**
	 * Only preposition 1 adds "um". The pattern uses only the 24-hour hour and the zero-padded
	 * minute, so 9 h 5 min gives "9:05", or "um 9:05" with the preposition. " (SZ)" is added when
	 * the time has a positive DST offset.
	 */
	private static String
	formatTime(MoonCalendar moonCalendar, byte preposition, boolean lowerCase)
	{
		Calendar c = moonCalendar.getCalendar();
		StringBuffer txt = new StringBuffer();
		String pre = "";
		switch (preposition){
			case 1:{
				pre = "um";
				break;
			}
		}
		if (pre.length() > 0){
			if (lowerCase){
				pre = pre.toLowerCase();
			}
			txt.append(pre).append(" ");
		}
		String sHour24 = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String sHour12 = String.valueOf(c.get(Calendar.HOUR));
		String sMin = String.valueOf(c.get(Calendar.MINUTE));
		if (sMin.length() < 2){
			sMin = "0" + sMin;
		}
		String sAMPM = (c.get(Calendar.AM_PM) == Calendar.AM ? "vorm." : "nachm.");
		txt.append(Strings.format("{0}:{2}", new Object[] { sHour24, sHour12, sMin, sAMPM }));
		// Mark times that fall into daylight saving time
		if (moonCalendar.getDstOffset() > 0){
			txt.append(" ").append("(SZ)");
		}
		return txt.toString();
	}

	/**
	 * Dropping the form makes the next showMainForm rebuild it, including its command set.
	 */
	private void
	clearMainForm()
	{
		this.mainForm = null;
	}

	/**
	 * Built once; the List is IMPLICIT, so a selection arrives as List.SELECT_COMMAND.
	 */
	private void
	showSettings()
	{
		if (this.settingsList == null){
			this.settingsList = new List("Einstellen", List.IMPLICIT);
			for (int i = 0; i < Strings.settingLabels.length; i++){
				this.settingsList.append(Strings.settingLabels[i], null);
			}
			this.settingsList.addCommand(ApplicationMidlet.backCommand);
			this.settingsList.setCommandListener(this);
		}
		this.display.setCurrent(this.settingsList);
	}

	/**
	 * Forces every settings list to be rebuilt from current state when next shown.
	 */
	private void
	clearLists()
	{
		this.settingsList = null;
		this.dstModeList = null;
		this.timeZoneList = null;
		this.sectionList = null;
	}

	private void
	showTimeZoneList()
	{
		if (this.timeZoneList == null){
			this.timeZoneList = new List(Strings.settingLabels[0], List.EXCLUSIVE);
			TimeZoneEntry[] zones = TimeZoneEntry.getAllEntries();
			for (int i = 0; i < zones.length; i++){
				this.timeZoneList.append(zones[i].name, null);
			}
			this.timeZoneList.addCommand(ApplicationMidlet.backCommand);
			this.timeZoneList.setCommandListener(this);
		}
		// The highlight is restored from the saved zone each time, so an uncommitted choice is
		// discarded.
		this.timeZoneList.setSelectedIndex(this.timeZone.index, true);
		this.display.setCurrent(this.timeZoneList);
	}

	private void
	showDstModeList()
	{
		if (this.dstModeList == null){
			this.dstModeList = new List(Strings.settingLabels[1], List.EXCLUSIVE);
			this.dstModeList.addCommand(ApplicationMidlet.backCommand);
			this.dstModeList.setCommandListener(this);
		}
		else{
			// Items are rebuilt each time because the third option depends on the current zone's
			// observesDst. A dstMode of 2 needs that third entry to exist for setSelectedIndex.
			while (this.dstModeList.size() > 0){
				this.dstModeList.delete(this.dstModeList.size() - 1);
			}
		}
		this.dstModeList.append(Strings.dstModeLabels[0], null);
		this.dstModeList.append(Strings.dstModeLabels[1], null);
		if (this.timeZone.observesDst){
			this.dstModeList.append(Strings.dstModeLabels[2], null);
		}
		this.dstModeList.setSelectedIndex(this.timeZone.dstMode, true);
		this.display.setCurrent(this.dstModeList);
	}

	private void
	showSectionList()
	{
		if (this.sectionList == null){
			this.sectionList = new List(Strings.settingLabels[2], List.MULTIPLE);
			this.sectionList.addCommand(ApplicationMidlet.backCommand);
			this.sectionList.setCommandListener(this);
		}
		else{
			while (this.sectionList.size() > 0){
				this.sectionList.delete(this.sectionList.size() - 1);
			}
		}
		// setSelectedFlags needs enabledSections to have at least as many entries as
		// Strings.tipCategoriesShort.
		for (int i = 0; i < Strings.tipCategoriesShort.length; i++){
			this.sectionList.append(Strings.tipCategoriesShort[i], null);
		}
		this.sectionList.setSelectedFlags(this.enabledSections);
		this.display.setCurrent(this.sectionList);
	}

	/**
	 * Built once, showing the device key and end date, with labels chosen by expired and
	 * weekLicence; only a week licence offers key entry. activated shows a two-second alert before
	 * the form.
	 */
	private void
	showLicence(boolean activated)
	{
		if (this.licenceForm == null){
			this.licenceForm = new Form(Strings.licenseLabels[0]);
			this.licenceForm.append(new StringItem(Strings.licenseLabels[1], new String(this.licenceKey)));
			MoonCalendar end = new MoonCalendar(this.timeZone.offsetMillis, this.timeZone.dstMode, this.licenceEnd);
			String sEnd = ApplicationMidlet.formatDate(end, false);
			this.licenceForm.addCommand(ApplicationMidlet.backCommand);
			if (this.weekLicence){
				this.licenceForm.append(new StringItem(Strings.licenseLabels[(this.expired ? 3 : 2)], sEnd));
				this.licenceForm.addCommand(ApplicationMidlet.enterKeyCommand);
			}
			else{
				this.licenceForm.append(new StringItem(Strings.licenseLabels[(this.expired ? 5 : 4)], sEnd));
			}
			this.licenceForm.setCommandListener(this);
		}
		if (activated){
			Alert a;
			(a = new Alert("", Strings.activationMessages[1], null, AlertType.INFO)).setTimeout(2000);
			this.display.setCurrent(a, this.licenceForm);
		}
		else{
			this.display.setCurrent(this.licenceForm);
		}
	}

	/**
	 * Both forms are rebuilt on next use, so an accepted key updates the licence form.
	 */
	private void
	clearLicenceForms()
	{
		this.licenceForm = null;
		this.keyForm = null;
	}

	private void
	showKeyEntry()
	{
		if (this.keyForm == null){
			this.keyForm = new Form(Strings.activationLabels[0]);
			// The field holds at most 12 characters, which matches the decoder's buffer.
			this.keyForm.append(new TextField(Strings.activationLabels[1], "", 12, TextField.ANY));
			this.keyForm.addCommand(ApplicationMidlet.backCommand);
			this.keyForm.addCommand(ApplicationMidlet.submitKeyCommand);
			this.keyForm.setCommandListener(this);
		}
		// The field is emptied on every visit.
		this.clearKeyField();
		this.display.setCurrent(this.keyForm);
	}

	private void
	clearKeyField()
	{
		// Failures are ignored, for example when the form has no text field at index 0.
		try{
			if (this.keyForm != null){
				((TextField)this.keyForm.get(0)).setString("");
			}
		}
		catch (Exception e){}
	}

	private void
	loadLicence()
	{
		this.licenceKey = new char[12];
		try{
			RecordStore rs = RecordStore.openRecordStore("Licence", true);
			int numRec;
			if ((numRec = rs.getNumRecords()) > 0){
				// Reads the record with the highest issued ID. The layout is 12 chars of two bytes
				// each, followed by the start and end longs.
				byte[] src = rs.getRecord(rs.getNextRecordID() - 1);
				ByteArrayInputStream bais = new ByteArrayInputStream(src);
				DataInputStream dais = new DataInputStream(bais);
				for (int i = 0; i < 12; i++){
					this.licenceKey[i] = dais.readChar();
				}
				this.licenceStart = dais.readLong();
				this.licenceEnd = dais.readLong();
				dais.close();
				bais.close();
			}
			rs.closeRecordStore();
			if (numRec == 0){
				// Counts the bits needed for the largest index: 28 becomes 14, 7, 3, 1, 0, which
				// is 5 bits.
				int maxValue = LICENCE_CHARS.length() - 1;
				int numBits = 0;
				while (maxValue > 0){
					maxValue /= 2;
					numBits++;
				}
				Random rnd = new Random();
				long n = 0;
				// Eleven random characters are packed 5 bits each into n (55 bits, which fits a
				// long). The twelfth character is n % 29, a check value derived from the rest.
				for (int i = 0; i < 12 - 1; i++){
					int r = Math.abs(rnd.nextInt()) % LICENCE_CHARS.length();
					this.licenceKey[i] = LICENCE_CHARS.charAt(r);
					n = (n << numBits) + r;
				}
				this.licenceKey[12 - 1] = LICENCE_CHARS.charAt((int)(n % LICENCE_CHARS.length()));
				// Expire in one week
				this.licenceStart = this.moonCalendar.getUtcTime();
				this.licenceEnd = this.licenceStart + 86400 * 1000L * 7;
				this.saveLicence();
			}
			// Half a day of tolerance applies on each side: with end T, the licence is still valid
			// at T + 11 h and expired at T + 13 h.
			long time = this.moonCalendar.getUtcTime();
			// Check licence for expiration
			this.expired = (time < this.licenceStart - 86400 * 1000L / 2 || 
				time > this.licenceEnd + 86400 * 1000L / 2);
			// Determine licence type (week/full)
			this.weekLicence = ((this.licenceEnd - this.licenceStart) == 86400 * 1000L * 7);
		}
		catch (Exception e){
			// Any record store or read failure ends the application.
			this.exitApp();
		}
	}

	/**
	 * writeChars writes two bytes per char, matching readChar in loadLicence. The latest record is
	 * overwritten if one exists, and errors are silently ignored.
	 */
	private void
	saveLicence()
	{
		try{
			RecordStore rs = RecordStore.openRecordStore("Licence", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream daos = new DataOutputStream(baos);
			daos.writeChars(new String(this.licenceKey));
			daos.writeLong(this.licenceStart);
			daos.writeLong(this.licenceEnd);
			byte[] data = baos.toByteArray();
			if (rs.getNumRecords() > 0){
				rs.setRecord(rs.getNextRecordID() - 1, data, 0, data.length);
			}
			else{
				rs.addRecord(data, 0, data.length);
			}
			daos.close();
			baos.close();
			rs.closeRecordStore();
		}
		catch (Exception e){}
	}

	/**
	 * The record layout is zone index, DST mode, then one boolean per Strings.tipCategories entry;
	 * with no record, zone entry 5 and all sections enabled are saved as defaults.
	 */
	private void
	loadSettings()
	{
		this.enabledSections = new boolean[Strings.tipCategories.length];
		RecordStore rs = null;
		try{
			rs = RecordStore.openRecordStore("Settings", true);
			int numRec;
			if ((numRec = rs.getNumRecords()) > 0){
				byte[] src = rs.getRecord(rs.getNextRecordID() - 1);
				ByteArrayInputStream bais = new ByteArrayInputStream(src);
				DataInputStream dais = new DataInputStream(bais);
				int index = dais.readInt();
				int dstMode = dais.readInt();
				for (int i = 0; i < this.enabledSections.length; i++){
					this.enabledSections[i] = dais.readBoolean();
				}
				this.timeZone = TimeZoneEntry.getEntry(index);
				this.timeZone.dstMode = dstMode;
				dais.close();
				bais.close();
			}
			rs.closeRecordStore();
			// Set defaults if no settings are saved
			if (numRec == 0){
				this.timeZone = TimeZoneEntry.getEntry(5);
				for (int i = 0; i < this.enabledSections.length; i++){
					this.enabledSections[i] = true;
				}
				this.saveSettings();
			}
		}
		catch (Exception e){
			// After a failure the same defaults are used, but they are not saved.
			this.timeZone = TimeZoneEntry.getEntry(5);
			for (int i = 0; i < this.enabledSections.length; i++){
				this.enabledSections[i] = true;
			}
			if (rs != null){
				try{
					rs.closeRecordStore();
				}
				catch (Exception ce){}
			}
		}
	}

	/**
	 * Writes the same layout that loadSettings reads and overwrites the latest record; errors are
	 * ignored.
	 */
	private void
	saveSettings()
	{
		try{
			RecordStore rs = RecordStore.openRecordStore("Settings", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream daos = new DataOutputStream(baos);
			daos.writeInt(this.timeZone.index);
			daos.writeInt(this.timeZone.dstMode);
			for (int i = 0; i < this.enabledSections.length; i++){
				daos.writeBoolean(this.enabledSections[i]);
			}
			byte[] data = baos.toByteArray();
			if (rs.getNumRecords() > 0){
				rs.setRecord(rs.getNextRecordID() - 1, data, 0, data.length);
			}
			else{
				rs.addRecord(data, 0, data.length);
			}
			daos.close();
			baos.close();
			rs.closeRecordStore();
		}
		catch (Exception e){}
	}

	/**
	 * Reads three characters as base-29 digits, most significant first; indices 1, 2, 3 give 1*841
	 * + 2*29 + 3 = 902. An unknown character contributes -1 through indexOf.
	 */
	private static int
	decodeDayIndex(int[] src)
	{
		return
		LICENCE_CHARS.indexOf(src[0]) *
		(
		LICENCE_CHARS.length() *
		LICENCE_CHARS.length()
		)
		+ LICENCE_CHARS.indexOf(src[1]) *
		LICENCE_CHARS.length()
		+ LICENCE_CHARS.indexOf(src[2]);
	}

	private void
	exitApp()
	{
		// destroyApp does nothing, so this call only keeps the usual order before notifyDestroyed.
		this.destroyApp(true);
		this.notifyDestroyed();
	}

	/**
	 * A static entry point that lets the splash task stop the timer it runs on.
	 */
	public static void
	cancelSplash(ApplicationMidlet midlet)
	{
		midlet.cancelTimer();
	}
}
