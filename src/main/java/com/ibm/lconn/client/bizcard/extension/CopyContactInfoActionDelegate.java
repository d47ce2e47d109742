/*
 * Copies a plain-text summary of a selected person's contact details to the system clipboard.
 * selectionChanged reads the first selected element and, when it yields a PersonInternal, caches
 * five things in instance fields: the display name, a company/title line, a
 * phone/location/local-time line, the status message and label/value directory pairs. run later
 * joins those cached fields through getAllText and puts the result on the clipboard as text. The
 * fields persist between selections, so run copies whatever the most recent person selection left
 * behind.
 */
package com.ibm.lconn.client.bizcard.extension;

import com.ibm.collaboration.realtime.Location;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.livenames.PersonSelection;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.livenames.GroupActionDelegate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class CopyContactInfoActionDelegate extends GroupActionDelegate
        implements IWorkbenchWindowActionDelegate, IActionDelegate2
{

    /**
     * The lifecycle and init hooks need no setup, because all state is built in selectionChanged.
     */
    public void dispose()
    {
    }

    public void init(IWorkbenchWindow iworkbenchwindow)
    {
    }

    public void init(IAction iaction)
    {
    }

    /**
     * The clipboard is bound to Display.getCurrent(), so this must run on the UI thread. The SWT
     * clipboard handle is disposed once the contents are set, or setting them fails.
     */
    public void run(IAction iaction)
    {
        Clipboard clipboard = new Clipboard(Display.getCurrent());
        try
        {
            clipboard.setContents(new Object[] {
                getAllText()
            }, new Transfer[] {
                TextTransfer.getInstance()
            });
        }
        finally
        {
            clipboard.dispose();
        }
    }

    public void runWithEvent(IAction iaction, Event event)
    {
        // The event is ignored, so every trigger copies the same cached text as run.
        run(iaction);
    }

    public void selectionChanged(IAction iaction, ISelection iselection)
    {
        super.selectionChanged(iaction, iselection);
        if(iselection instanceof StructuredSelection)
        {
            PersonInternal person = null;
            StructuredSelection structuredselection = (StructuredSelection)iselection;
            // Only the first element counts; with several people selected, the others are ignored.
            Object obj = structuredselection.getFirstElement();
            if(obj instanceof PersonSelection)
            {
                Person person1 = ((PersonSelection)obj).getPerson();
                if(person1 instanceof PersonInternal)
                    person = (PersonInternal)person1;
            }
            // When the selection holds no PersonInternal, the fields keep the previous person's
            // text instead of being cleared.
            if(person != null)
            {
                // All five cached fields are rebuilt together from the same person.
                myName = person.getDisplayName();
                extraInfo = getExtraInfo(person);
                line2 = refreshLine2Field(person);
                line3 = refreshLine3Field(person);
                line4 = refreshLine4Field(person);
            }
        }  
        // The action is enabled for every selection, including empty or non-person ones, so run
        // copies the last cached text. If no person has been cached yet, myName is null and
        // StringBuffer.append writes the text null as the first line.
        iaction.setEnabled(true);
    }

    /**
     * Joins the name, lines two to four and each extra-info entry with the platform line
     * separator, skipping lines two to four when they are null or empty. Extra info alternates
     * label and value, so each pair takes two lines. Example: the name, then "X / Manager", then
     * an e-mail label line and an address line.
     */
    public String getAllText()
    {
        StringBuffer stringbuffer = new StringBuffer();
        String separator = System.getProperty("line.separator");
        stringbuffer.append(myName);
        if(line2 != null && line2.length() > 0)
        {
            stringbuffer.append(separator);
            stringbuffer.append(line2);
        }
        if(line3 != null && line3.length() > 0)
        {
            stringbuffer.append(separator);
            stringbuffer.append(line3);
        }
        if(line4 != null && line4.length() > 0)
        {
            stringbuffer.append(separator);
            stringbuffer.append(line4);
        }
        if(extraInfo != null)
        {
            for(int i = 0; i < extraInfo.length; i++)
            {
                stringbuffer.append(separator);
                stringbuffer.append(extraInfo[i]);
            }

        }
        return stringbuffer.toString();
    }

    /**
     * Builds "company / title" from the directory attributes, and either part alone appears
     * without the separator; for example, only a title of Manager gives "Manager". Returns null
     * when both are missing, so getAllText skips the line.
     */
    private String refreshLine2Field(Person person)
    {
        StringBuffer stringbuffer = new StringBuffer();
        DirectoryInfo directoryinfo = person.getDirectoryInfo();
        String company = null;
        String title = null;
        if(directoryinfo != null)
        {
            company = (String)directoryinfo.get("Company");
            title = (String)directoryinfo.get("Title");
        }
        if(company != null)
            stringbuffer.append(company);
        if(title != null)
        {
            if(stringbuffer.length() > 0)
                stringbuffer.append(" / ");
            stringbuffer.append(title);
        }
        if(stringbuffer.length() > 0)
        {
            // Control characters become spaces so the value stays on one clipboard line. ac is a
            // snapshot of the same length as the buffer, so each setCharAt index matches.
            char ac[] = stringbuffer.toString().toCharArray();
            for(int i = 0; i < ac.length; i++)
                if(ac[i] == '\r' || ac[i] == '\n' || ac[i] == '\f' || ac[i] == '\t')
                    stringbuffer.setCharAt(i, ' ');

            return stringbuffer.toString();
        } else
        {
            return null;
        }
    }

    /**
     * The directory Telephone and Location are defaults. The live Location object overrides the
     * phone only when its number is non-blank, and the place only when getLocationString returns
     * text. The same " / " join, control-character scrub and null-when-empty rule as
     * refreshLine2Field apply.
     */
    private String refreshLine3Field(PersonInternal person)
    {
        StringBuffer stringbuffer = new StringBuffer();
        DirectoryInfo directoryinfo = person.getDirectoryInfo();
        String telephone = null;
        String locationText = null;
        if(directoryinfo != null)
        {
            telephone = (String)directoryinfo.get("Telephone");
            locationText = (String)directoryinfo.get("Location");
        }
        Location location = person.getLocation();
        if(location != null)
        {
            String phoneNumber = location.getPhoneNumber();
            if(phoneNumber != null && phoneNumber.trim().length() > 0)
                telephone = phoneNumber;
            String locationString = getLocationString(location);
            if(locationString != null && locationString.length() > 0)
                locationText = locationString;
        }
        if(telephone != null)
            stringbuffer.append(telephone);
        if(locationText != null)
        {
            if(stringbuffer.length() > 0)
                stringbuffer.append(" / ");
            stringbuffer.append(locationText);
        }
        if(stringbuffer.length() > 0)
        {
            char ac[] = stringbuffer.toString().toCharArray();
            for(int i = 0; i < ac.length; i++)
                if(ac[i] == '\r' || ac[i] == '\n' || ac[i] == '\f' || ac[i] == '\t')
                    stringbuffer.setCharAt(i, ' ');

            return stringbuffer.toString();
        } else
        {
            return null;
        }
    }

    /**
     * May return null, and getAllText then omits the fourth line.
     */
    private String refreshLine4Field(PersonInternal person)
    {
        return person.getStatusMessage();
    }

    /**
     * Returns alternating label/value entries from the directory attribute map, in a fixed order:
     * e-mail, telephone, then address, or location only when address is absent. Returns null when
     * the flag is off, the directory info or map is missing, or no attribute is present. Example:
     * mail and location set give four entries: email label, mail, location label, location.
     */
    private String[] getExtraInfo(PersonInternal personinternal)
    {
        String pairs[] = null;
        if(isShowingExtraInfo)
        {
        	DirectoryInfo directoryinfo = personinternal.getDirectoryInfo();
            if(directoryinfo != null) {
            	Map map = directoryinfo.getAttributes();
                if(map != null)
                {
                    // The capacity is only an initial size; up to six entries are added.
                    ArrayList arraylist = new ArrayList(3);
                    Object obj = map.get("MailAddress");
                    if(obj != null)
                    {
                        arraylist.add(com.ibm.collaboration.realtime.directory.strings.Messages.email);
                        arraylist.add(obj);
                    }
                    obj = map.get("Telephone");
                    if(obj != null)
                    {
                        arraylist.add(com.ibm.collaboration.realtime.directory.strings.Messages.telephone);
                        arraylist.add(obj);
                    }
                    obj = map.get("Address");
                    if(obj != null)
                    {
                        arraylist.add(com.ibm.collaboration.realtime.directory.strings.Messages.address);
                        arraylist.add(obj);
                    } else
                    {
                        obj = map.get("Location");
                        if(obj != null)
                        {
                            arraylist.add(com.ibm.collaboration.realtime.directory.strings.Messages.location);
                            arraylist.add(obj);
                        }
                    }
                    // An empty list becomes null so that getAllText's null check skips the
                    // section.
                    if(arraylist.isEmpty())
                        pairs = null;
                    else
                        pairs = (String[])arraylist.toArray(new String[arraylist.size()]);
                }            	
            }
        }
        return pairs;
    }

    /**
     * Joins city, state, postal code and country with ", ", skipping each part that is null, blank
     * or the literal text "null". It then appends the person's current local time after " / ".
     * Example: city Springfield, blank state, postal code 12345 and a country give "Springfield,
     * 12345, <country> / h:mm AM". Returns null when nothing was appended.
     */
    private String getLocationString(Location location)
    {
        StringBuffer stringbuffer = new StringBuffer();
        if(location != null)
        {
            String city = location.getCity();
            String state = location.getState();
            String country = location.getCountryName();
            String postalCode = location.getPostalCode();
            if(city != null && city.trim().length() > 0 && !"null".equals(city))
                stringbuffer.append(city.trim());
            if(state != null && state.trim().length() > 0 && !"null".equals(state))
            {
                if(stringbuffer.length() > 0)
                    stringbuffer.append(", ");
                stringbuffer.append(state.trim());
            }
            if(postalCode != null && postalCode.trim().length() > 0 && !"null".equals(postalCode))
            {
                if(stringbuffer.length() > 0)
                    stringbuffer.append(", ");
                stringbuffer.append(postalCode.trim());
            }
            if(country != null && country.trim().length() > 0 && !"null".equals(country))
            {
                if(stringbuffer.length() > 0)
                    stringbuffer.append(", ");
                stringbuffer.append(country.trim());
            }
            String timeZoneId = location.getTimeZoneId();
            String actualTimeZoneId = location.getActualTimeZoneId();
            // A named zone ID is preferred, and the current instant is formatted directly in it.
            // An unrecognised ID makes TimeZone.getTimeZone fall back to GMT.
            if(actualTimeZoneId != null && !actualTimeZoneId.equals(""))
            {
                SimpleDateFormat simpledateformat = new SimpleDateFormat("h:mm a");
                simpledateformat.setTimeZone(TimeZone.getTimeZone(actualTimeZoneId));
                Date date = new Date();
                String time = simpledateformat.format(date);
                if(stringbuffer.length() > 0)
                    stringbuffer.append(" / ");
                if(timeRect == null)
                    timeRect = new Rectangle(0, 0, 0, 0);
                stringbuffer.append(time);
                if(gmtCalendar == null)
                    gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                gmtCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
                Date date1 = new Date();
                gmtCalendar.setTime(date1);
            } else
            {
                // Without a named zone, the offset is parsed out of the display text in
                // timeZoneId. The catch on Throwable means any failure, such as a ")" that comes
                // before the sign and makes substring throw, just leaves the time out while
                // keeping the place text.
                try
                {
                    if(timeZoneId != null && timeZoneId.length() > 0)
                    {
                        boolean parsed = false;
                        boolean positive = true;
                        // Takes the text from the sign up to ")", e.g. "(GMT+05:30) Kolkata" gives
                        // "+05:30". With a "-" or "+" and no ")", it takes the text from the last
                        // sign, e.g. "GMT-0800" gives "-0800". positive records the sign.
                        if(timeZoneId.indexOf("+") != -1 && timeZoneId.indexOf(")") != -1)
                        {
                            positive = true;
                            timeZoneId = timeZoneId.substring(timeZoneId.indexOf("+"), timeZoneId.indexOf(")")).trim();
                        } else
                        if(timeZoneId.indexOf("-") != -1 && timeZoneId.indexOf(")") != -1)
                        {
                            positive = false;
                            timeZoneId = timeZoneId.substring(timeZoneId.indexOf("-"), timeZoneId.indexOf(")")).trim();
                        } else
                        if(timeZoneId.indexOf("-") != -1 && timeZoneId.indexOf(")") == -1)
                        {
                            positive = false;
                            timeZoneId = timeZoneId.substring(timeZoneId.lastIndexOf("-")).trim();
                        } else
                        if(timeZoneId.indexOf("+") != -1 && timeZoneId.indexOf(")") == -1)
                        {
                            positive = true;
                            timeZoneId = timeZoneId.substring(timeZoneId.lastIndexOf("+")).trim();
                        }
                        // A sign still at the front, as in the cases without ")", is stripped
                        // here, and a leading "-" marks the offset negative. Text with no sign at
                        // all keeps positive true.
                        if(timeZoneId.indexOf("-") == 0)
                        {
                            positive = false;
                            timeZoneId = timeZoneId.substring(1).trim();
                        } else
                        if(timeZoneId.indexOf("+") == 0)
                            timeZoneId = timeZoneId.substring(1).trim();
                        // Accepted forms are "h:mm", digits whose last two are minutes ("0530"),
                        // or hours only ("8", i.e. 28,800,000 ms). parsed is set only when parsing
                        // succeeds.
                        int i;
                        int j;
                        // Example: "05:30" gives i = 5 and j = 30, so millSec = 18,000,000 +
                        // 1,800,000 = 19,800,000. A non-numeric part leaves parsed false.
                        if(timeZoneId.indexOf(":") != -1)
                            try
                            {
                                i = Integer.parseInt(timeZoneId.substring(0, timeZoneId.indexOf(":")));
                                j = Integer.parseInt(timeZoneId.substring(timeZoneId.indexOf(":") + 1));
                                millSec = i * 60 * 60 * 1000 + j * 60 * 1000;
                                parsed = true;
                            }
                            catch(NumberFormatException _ex) { }
                        else
                        if(timeZoneId.length() > 2)
                        {
                            // Example: "-1000" is stripped to "1000" with positive false, then
                            // splits into "10" and "00", so millSec is 36,000,000 applied
                            // backwards.
                            String hoursText = timeZoneId.substring(0, timeZoneId.length() - 2);
                            String minutesText = timeZoneId.substring(timeZoneId.length() - 2);
                            i = 0;
                            try
                            {
                                i = Integer.parseInt(hoursText);
                                parsed = true;
                            }
                            catch(NumberFormatException _ex) { }
                            j = 0;
                            // "00" minutes are left at zero. Non-numeric minutes clear parsed, so
                            // the raw zone text is shown instead.
                            if(minutesText.compareTo("00") != 0)
                            {
                                // A leading zero is dropped, so "05" becomes "5"; Integer.parseInt
                                // accepts either form.
                                if(minutesText.charAt(0) == '0')
                                    minutesText = minutesText.substring(1);
                                try
                                {
                                    j = Integer.parseInt(minutesText);
                                }
                                catch(NumberFormatException _ex)
                                {
                                    parsed = false;
                                }
                            }
                            millSec = i * 60 * 60 * 1000 + j * 60 * 1000;
                        } else
                        try
                        {
                            // This branch handles one- or two-character text such as "8" or "11".
                            // An empty remainder throws NumberFormatException, and the blank check
                            // below then appends nothing.
                            millSec = Integer.parseInt(timeZoneId) * 60 * 60 * 1000 + 0 * 60 * 1000;
                            parsed = true;
                        }
                        catch(NumberFormatException _ex) { }
                        // Shifts the current instant by the signed offset, less the JVM default
                        // zone's raw offset and daylight saving, since the formatter below uses
                        // that zone.
                        if(parsed)
                        {
                            if(gmtCalendar == null)
                                gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                            gmtCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
                            Date date2 = new Date();
                            gmtCalendar.setTime(date2);
                            TimeZone timezone = TimeZone.getDefault();
                            localGMTOffset = timezone.getRawOffset();
                            // daylightSaving is the daylight-saving part of the default zone's
                            // offset at this instant, and is zero outside daylight saving.
                            daylightSaving = timezone.getOffset(date2.getTime()) - timezone.getRawOffset();
                            // Example: with a JVM zone of raw offset -18,000,000, no daylight
                            // saving and a target of +05:30, shifted = now + 19,800,000 +
                            // 18,000,000. The formatter's -18,000,000 then brings the shown clock
                            // to UTC plus 5:30.
                            long now = gmtCalendar.getTimeInMillis();
                            long shifted = 0L;
                            if(positive)
                                shifted = now + millSec - localGMTOffset - daylightSaving;
                            else
                                shifted = now - millSec - localGMTOffset - daylightSaving;
                            gmtCalendar.setTimeInMillis(shifted);
                            if(timeZoneId != null && timeZoneId.trim().length() > 0 && !"null".equals(timeZoneId))
                            {
                                if(stringbuffer.length() > 0)
                                    stringbuffer.append(" / ");
                                if(timeRect == null)
                                    timeRect = new Rectangle(0, 0, 0, 0);
                                SimpleDateFormat simpledateformat1 = new SimpleDateFormat("h:mm a");
                                String time = simpledateformat1.format(gmtCalendar.getTime());
                                stringbuffer.append(time);
                            }
                        } else
                        if(timeZoneId != null && timeZoneId.trim().length() > 0 && !"null".equals(timeZoneId))
                        {
                            if(stringbuffer.length() > 0)
                                stringbuffer.append(" / ");
                            stringbuffer.append(timeZoneId);
                        }
                    }
                }
                catch(Throwable throwable) { }
            }
        }
        // Returns null rather than an empty string, so refreshLine3Field keeps the directory
        // location.
        if(stringbuffer.length() == 0)
        {
            return null;
        } else
        {
            return stringbuffer.toString();
        }
    }

    /**
     * Cached text for the last selected person, written by selectionChanged and read by
     * getAllText; line2, line3, line4 and extraInfo may be null.
     */
    private String myName;
    private String line2;
    private String line3;
    private String line4;
    private String extraInfo[];
    /**
     * Set true in the constructor. When false, getExtraInfo returns null and the copy holds only
     * the name and lines two to four.
     */
    private boolean isShowingExtraInfo;
    private Object timeRect;
    /**
     * Lazily created in getLocationString and reused across calls.
     */
    private Calendar gmtCalendar;
    private Timer clock;
    /**
     * Scratch values from the last offset parse in getLocationString: millSec is the parsed offset
     * in milliseconds, and localGMTOffset and daylightSaving are the default zone's raw and
     * daylight-saving offsets.
     */
    private int millSec;
    private int daylightSaving;
    private long localGMTOffset;

    public CopyContactInfoActionDelegate()
    {
        isShowingExtraInfo = true;
    } 
}
