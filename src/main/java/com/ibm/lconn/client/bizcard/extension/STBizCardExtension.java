/*
 * Embeds a business card part inside a realtime-client business-card slot, in an inline, simple,
 * hover or closable presentation. A caller first sets the mode (setIsHover, setClosable(boolean),
 * setSimple, addContent), then supplies a person through setLiveName or setLookupName; each builds
 * a person id and hands it to loadBizCard, which replaces any previous part obtained from
 * BusinessCardService. In hover or closable mode, display-wide mouse filters let the user drag the
 * shell, and dragging a card that is not yet closable makes the part closable. Hover cards are
 * also watched by a repeating UIJob that keeps the shell while the cursor or a menu is on it and
 * disposes it once hidden. widgetDisposed removes the filters and listeners and releases the part.
 */
package com.ibm.lconn.client.bizcard.extension;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.ui.BusinessCardExt;
import com.ibm.rcp.bizcard.api.BusinessCardConfig;
import com.ibm.rcp.bizcard.api.BusinessCardPart;
import com.ibm.rcp.bizcard.api.BusinessCardService;
import com.ibm.rcp.bizcard.data.BCPersonIDimpl;
import com.ibm.rcp.bizcard.data.IBCPersonId;
import com.ibm.rcp.bizcard.ui.BizCardComposite;
import com.ibm.rcp.bizcard.ui.NewBizCardComposite;
import com.ibm.rcp.realtime.livenames.LiveName;

import java.util.ArrayList;
import java.util.logging.Level;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuListener2;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

/**
 * The Class STBizCardExtension.
 */
public class STBizCardExtension extends BizCardComposite implements BusinessCardExt,
		DisposeListener {
	/**
	 * Last live name passed to setLiveName; returned by getLiveName and cleared on dispose.
	 */
	private LiveName _live = null;
	/**
	 * Read by loadBizCard when choosing config flags, and by the mouse filters and hide job; once
	 * true, the hide job stops and drags no longer call setClosable.
	 */
	boolean _closable = false;
	/**
	 * Set by setLookupName; setLiveName compares it with the new contact id to skip reloading the
	 * same person.
	 */
	private String _lookUpName = null;
	private boolean _isHover = false;
	/**
	 * Shell taken at construction and set to null on dispose, which the hide job and handlers test
	 * before touching it.
	 */
	Shell _shell = null;
	private boolean _isSimple = false;
	// used if card is not ready yet.
	private ArrayList _messages = null;
	// the bizcard.
	BusinessCardPart _bizPart = null;
	/**
	 * Id of the loaded part, kept so the part can be handed back to BusinessCardService.close
	 * before a replacement is loaded.
	 */
	private IBCPersonId _pid = null;
	/**
	 * Style without scroll bits, reused when requesting the part from the service.
	 */
	private int _style;

	/**
	 * Drag state shared by the three mouse filters: set on left press, marked moved by motion,
	 * reset on release or by addMouse.
	 */
	private boolean mouseDown = false; // simple flag to see if a mouse click
	// come through.
	private boolean mouseRightDown = false;
	private boolean mouseMoved = false;
	/**
	 * Press point in the pressed widget's coordinates, subtracted from later motion events so the
	 * shell keeps its offset under the pointer.
	 */
	private Point mouseDownAt = null;

	// listeners
	private BizMouseDown _downListener = null;
	private BizMouseUp _upListener = null;
	private BizMouseMove _moveListener = null;
	/**
	 * Forwards synthetic enter and exit events to the parent; startHideJob and the hide job use it
	 * to signal when a hover card comes and goes.
	 */
	NotifyParentMouseTrackListener parentListener = new NotifyParentMouseTrackListener();
	/**
	 * this job will hide the business card if we are in hover mode
	 */
	private UIJob hideJob = null;

	/**
	 * will make sure the Shell is visible and then remove itself so it does
	 * this only once (i.e. at startup)
	 * 
	 */
	final ControlListener controlListener = new ControlListener() {
		// Fires on the first move after loadBizCard registered it for a hover card, so the shell
		// is shown only once positioned.
		public void controlMoved(ControlEvent e) {
			if (_shell != null && !_shell.isDisposed()) {
				_shell.setVisible(true);
			}
			_shell.removeControlListener(this);
		}

		public void controlResized(ControlEvent e) {
		}
	};

	/**
	 * use this to create an extension.
	 * 
	 * @wbp.parser.constructor
	 */
	public STBizCardExtension(Composite parent, int style) {
		// The scroll bars are cleared from the style; for example, SWT.V_SCROLL | SWT.BORDER
		// becomes SWT.BORDER.
		super(parent, style & ~(SWT.H_SCROLL | SWT.V_SCROLL));
		// Must match the value passed to super, since loadBizCard forwards it when requesting the
		// part.
		_style = style & ~(SWT.H_SCROLL | SWT.V_SCROLL);
		_shell = getShell();

		// Lets widgetDisposed remove the display filters, which stay on the display until removed
		// explicitly.
		addDisposeListener(this);
		GridLayout gl = new GridLayout();
		// Zero margins let the single part, given FILL grid data in loadBizCard, cover the whole
		// composite.
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		setLayout(gl);
	}

	
	/**
	* This is used by the hover shell to notify its parent of mouse events
	* since it does no sensing on its own.
	*
	*/
	class NotifyParentMouseTrackListener implements MouseTrackListener{

	public void mouseEnter(Event event) {
	notifyParent(event, SWT.MouseEnter);
	}

	public void mouseExit(Event event) {
	notifyParent(event, SWT.MouseExit);
	}

	public void mouseHover(Event event) {
	notifyParent(event, SWT.MouseHover);
	}
	/**
	 * @param event
	 * @param which 
	 */
	private void notifyParent(Event event, int which) {
		// Copies only position, widget and button into a fresh event; the event type comes
		// separately as which, and the parent's listeners for that type receive it.
		Event event2 = new Event();
		event2.x = event.x;
		event2.y = event.y;
		event2.widget = event.widget;
		event2.button = event.button;
		getParent().notifyListeners(which, event2);
	}


	/**
	 * These MouseEvent overloads implement MouseTrackListener; the Event overloads above are
	 * called directly by startHideJob and the hide job.
	 */
	public void mouseEnter(MouseEvent event) {
		notifyParent(event, SWT.MouseEnter);
		
	}


	public void mouseExit(MouseEvent event) {
		notifyParent(event, SWT.MouseExit);
	}


	public void mouseHover(MouseEvent event) {
		notifyParent(event, SWT.MouseHover);

	}


	
	/**
	 * @param event
	 * @param which
	 */
	private void notifyParent(MouseEvent event, int which) {
	Event event2 = new Event();
		event2.x = event.x;
		event2.y = event.y;
		event2.widget = event.widget;
		event2.button = event.button;
		getParent().notifyListeners(which, event2);
	}
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.collaboration.realtime.people.ui.BusinessCardExt#addSelectionListener
	 * (org.eclipse.swt.events.SelectionListener)
	 */
	public void addSelectionListener(SelectionListener listener) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.collaboration.realtime.people.ui.BusinessCardExt#alwaysProvidesSize
	 * ()
	 */
	public boolean alwaysProvidesSize() {
		// Only hover cards report their own size; getTotalSize returns null otherwise.
		return _isHover;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.collaboration.realtime.people.ui.BusinessCardExt#getAllText()
	 */
	public String getAllText() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.collaboration.realtime.people.ui.BusinessCardExt#getLiveName()
	 */
	public LiveName getLiveName() {
		return _live;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.collaboration.realtime.people.ui.BusinessCardExt#getLookupName()
	 */
	public String getLookupName() {
		return _lookUpName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.collaboration.realtime.people.ui.BusinessCardExt#getTotalSize()
	 */
	public Point getTotalSize() {
		// Width is raised to at least 300 pixels while height stays as computed: a computed 250 by
		// 180 becomes 300 by 180, while 420 by 180 is returned unchanged.
		if (_isHover) {
			pack();
			Point p = computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
			if (p.x < 300) {
				p.x = 300;
			}
			return p;
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.collaboration.realtime.people.ui.BusinessCardExt#initialize()
	 */
	public void initialize() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.collaboration.realtime.people.ui.BusinessCardExt#removeSelectionListener
	 * (org.eclipse.swt.events.SelectionListener)
	 */
	public void removeSelectionListener(SelectionListener listener) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.collaboration.realtime.people.ui.BusinessCardExt#setBackground
	 * (org.eclipse.swt.graphics.Image)
	 */
	public void setBackground(Image image) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.collaboration.realtime.people.ui.BusinessCardExt#setBackgroundGradient
	 * (org.eclipse.swt.graphics.Color, org.eclipse.swt.graphics.Color)
	 */
	public void setBackgroundGradient(Color from, Color to) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.collaboration.realtime.people.ui.BusinessCardExt#setClosable()
	 */
	public void setClosable() {
		// Acts on the part loaded by loadBizCard; BizMouseUp calls it when a hover card is
		// dragged.
		_bizPart.setClosable();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.collaboration.realtime.people.ui.BusinessCardExt#setClosable(boolean
	 * )
	 */
	public void setClosable(boolean closable) {
		// Only stores the flag; it takes effect at the next loadBizCard, where closable is checked
		// ahead of hover and simple.
		_closable = closable;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.collaboration.realtime.people.ui.BusinessCardExt#setExpandToSpace
	 * (boolean)
	 */
	public void setExpandToSpace(boolean expand) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.collaboration.realtime.people.ui.BusinessCardExt#setImageUrl(java
	 * .lang.String)
	 */
	public void setImageUrl(String url) {

	}

	/**
	 * Previous live name and whether the latest request named the same person; loadBizCard uses
	 * the flag to show a hover shell at once instead of waiting for a move.
	 */
	private LiveName lastLiveName = null;
	private boolean isSameAsLastLiveName = false;
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.collaboration.realtime.people.ui.BusinessCardExt#setLiveName(com
	 * .ibm.rcp.realtime.livenames.LiveName)
	 */
	public void setLiveName(LiveName live) {
	// Any Throwable from logging, id building or loading is printed and swallowed, so a failed
	// card never reaches the caller.
	try{
		// avoid common exception
		if (live == null) {
			return;
		}
		_live = live;
		
		StringBuffer buffer = new StringBuffer(
				"Invoking Business Card through STExtension\n");
		buffer.append("Community ID: ").append(live.getCommunityId());
		buffer.append(" |Contact ID: ").append(live.getContactId());
		buffer.append(" |Display Name: ").append(live.getDisplayName());
		buffer.append(" |ID: ").append(live.getId());
		buffer.append(" |Name: ").append(live.getName());
		buffer.append(" |Status: ").append(live.getStatus());
		buffer.append(" |Status Message: ").append(
				live.getStatusMessage());
		Activator.getLogger().log(Level.FINE,buffer.toString());
		
		// Computed before the early return so it reflects this request; the current live name then
		// becomes the reference for the next call and for setLookupName.
		isSameAsLastLiveName = live.equals(lastLiveName);
		lastLiveName = live;
		// minor optimization
		if (_lookUpName != null && _lookUpName.equals(live.getContactId())) {
			// this call is not needed, avoid reloading bizcard.
			startHideJob();
			return;
		}
		// Reached unless setLookupName already stored a name equal to this contact id.
		IBCPersonId id = getUserId(live);
		Activator.getLogger().log(Level.FINE,new StringBuffer("invoking bizcard for: ").append(id).toString());
		loadBizCard(id);
		startHideJob();
	}
	catch (Throwable t) {
		t.printStackTrace();
	}
	}

	/**
	 * @param id
	 */
	private void loadBizCard(IBCPersonId id) {
		// The previous part is closed through the service with its old id and disposed before a
		// new one is requested, so at most one part sits here.
		if (_bizPart != null) {
			BusinessCardService.close(_pid, _bizPart);
			_bizPart.dispose();
			_bizPart = null;
		}

		// card configuration flags depend on the display mode
		int flags = 64;
		if (_closable) {
			flags = flags | 0x111;
		} else {
			if (_isHover) {
				flags = flags | 0x109;
			} else if (_isSimple) {
				flags = flags | 0x20;
			} else {
				flags = flags | 1;
			}
		}
		BusinessCardConfig bc = new BusinessCardConfig(flags);
		// Messages queued by addContent go into this load only and are then dropped, so addContent
		// must precede the load they belong to.
		if (_messages != null) {
			for (int i = 0; i < _messages.size(); i++) {
				bc.addMessage((String) _messages.get(i));
			}
			_messages = null;
		}
		// Recorded before the request so a later reload or dispose closes the person now shown.
		_pid = id;
		
		_bizPart = BusinessCardService
		.getPart(this, this._style, id, bc);
		
		GridData gd= new GridData(GridData.FILL,GridData.FILL,true,true);
		// When the service returns null, no layout or mouse filters are set up.
		if(_bizPart != null){
			_bizPart.setLayoutData(gd);
			_bizPart.pack();
			_bizPart.layout();
			layout();
			addMouse();
		}
		// fix for hover cards. these should come up with correct size of
		// contents.
		if (_isHover) {
			// Hover cards size the composite and shell to their content; the control listener then
			// shows the shell on its first move, or it is shown at once when the same person was
			// requested again.
			this.pack();
			if (_shell != null) {
				_shell.pack();
				_shell.addControlListener(controlListener);
				if(isSameAsLastLiveName) {
					_shell.setVisible(true);
				}
			}
		}
	}

	/**
	 * A leading CN= is turned into a plain name via parseNotesName, and the raw string is also
	 * stored as email when it contains '@', or else as notesId when it contains '/'. For example,
	 * CN=Alex Smith/OU=Sales/O=Example gets name Alex Smith/Sales/Example and notesId set to the
	 * full string.
	 */
	private IBCPersonId getLookUpId(String lookUpName) {
		BCPersonIDimpl id = new BCPersonIDimpl();
		String nm = lookUpName;
		if (nm.startsWith("CN=")) {
			nm = parseNotesName(nm);
		}
		id.set("name", nm);
		if (lookUpName.indexOf('@') != -1) {
			id.set("email", lookUpName);
		} else if (lookUpName.indexOf('/') != -1) {
			id.set("notesId", lookUpName);
		}
		return id;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.collaboration.realtime.people.ui.BusinessCardExt#setLiveNameMenuPartContext
	 * (java.lang.String)
	 */
	public void setLiveNameMenuPartContext(String context) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.collaboration.realtime.people.ui.BusinessCardExt#setLookupName
	 * (java.lang.String)
	 */
	public void setLookupName(String name) {

		// A null name is ignored and leaves the current card in place.
		if (name == null) {
			return;
		}
		// The flag is recomputed from the old lookup name only when one exists; if it is still
		// false, the last live name's contact id gets a second chance to match.
		if (_lookUpName != null) {
			isSameAsLastLiveName = name.equals(_lookUpName);
		}

		if (!isSameAsLastLiveName){
			if(lastLiveName !=null) {
				isSameAsLastLiveName = name.equals(lastLiveName.getContactId());
			}
		}
		_lookUpName = name;

		// Unlike setLiveName, this reloads even when the name equals the previous one.
		loadBizCard(getLookUpId(_lookUpName));
		startHideJob();
	}

	/**
	 * breaks up a Notes lookup name (CN=...) into its plain parts.
	 * 
	 * @param notesName
	 * @return the name without the attribute prefixes
	 * 
	 */
	private String parseNotesName(String notesName) {
		// Scanning starts at index 2, the '=' of the CN= prefix. Each pass copies the text after
		// the current '=' up to and including the next '/', then jumps to the next '='; the tail
		// after the last '=' is appended at the end. Tracing CN=Alex Smith/OU=Sales/O=Example
		// yields Alex Smith/, then Sales/, then Example.
		int equalsAt = 2;
		int slash = 0;
		StringBuffer buff = new StringBuffer();
		while ((slash = notesName.indexOf('/', equalsAt)) > 0) {
			buff.append(notesName.substring(equalsAt + 1, slash + 1));
			equalsAt = notesName.indexOf('=', slash);
			if (equalsAt == -1) {
				break;
			}
		}
		buff.append(notesName.substring(equalsAt + 1));
		return buff.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.collaboration.realtime.people.ui.BusinessCardExt#setShowExtraInfo
	 * (boolean)
	 */
	public void setShowExtraInfo(boolean showInfo) {
	}

	/**
	 * Gets the user id. 
	 * it will convert a live name to a person id, using the DirectoryInfo
	 * if the live name is a Person
	 * 
	 * @param live the live
	 * 
	 * @return the user id
	 */
	private IBCPersonId getUserId(LiveName live) {
		// Person instances go through getId, which prefers directory info; other live names are
		// mapped from contact id, display name and community id, omitting the email when the
		// hiddenEmail preference is set.
		BCPersonIDimpl id = null;
		boolean hideEmail = isHiddenEmail();
		if (live instanceof Person) {
			Person p = (Person) live;
			id = getId(p);
		} else {
			id = new BCPersonIDimpl();
			String contactId = live.getContactId();
			// In this branch the contact id is stored as stid in every case, and also as email
			// when it contains '@' and email is not hidden.
			if (contactId.indexOf("@") != -1 && !hideEmail) {
				id.set("email", contactId);
			}
			id.set("stid", contactId);
			id.set("name", live.getDisplayName());
			if (live.getCommunityId() != null) {
				id.set("stcomm", live.getCommunityId());
			}
		}
		// The live name itself is attached under its own key, alongside the lookup attributes.
		if (live != null) {
			// we add the livename to the id
			id.set("com.ibm.bizcard.livename", live);
		}
		return id;
	}
	/**
	 * @return whether e-mail addresses should be hidden
	 */
	private boolean isHiddenEmail() {
		// Read on each call, so a preference change affects the next card built; an absent
		// preference yields false.
		IEclipsePreferences instanceScope = new InstanceScope().getNode("com.ibm.lconn.client.base");
		return instanceScope.getBoolean("hiddenEmail", false);
	}


	/**
	 * The directory entry is used only when it has a MailAddress, with its Name preferred over the
	 * display name; otherwise the contact id supplies stid, and email too when it contains '@'.
	 */
	private BCPersonIDimpl getId(Person p) {
		BCPersonIDimpl id = new BCPersonIDimpl();
		DirectoryInfo di = p.getDirectoryInfo();
		if (di != null && di.hasKey("MailAddress")) {
			id.set("email", (String) di.get("MailAddress"));
			if (di.hasKey("Name")) {
				id.set("name", (String) di.get("Name"));
			} else {
				id.set("name", p.getDisplayName());
			}
		} else {
			String contactId = p.getContactId();
			if (contactId.indexOf("@") != -1) {
				id.set("email", contactId);
			}
			id.set("stid", contactId);
			id.set("name", p.getDisplayName());
			if (p.getCommunityId() != null) {
				id.set("stcomm", p.getCommunityId());
			}
		}
		return id;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.swt.events.DisposeListener#widgetDisposed(org.eclipse.swt
	 * .events.DisposeEvent)
	 */
	public void widgetDisposed(DisposeEvent e) {
		// _shell is cleared below, so this guard makes a repeated call return at once.
		if (_shell == null) {
			return;
		}
		// Filters were added to the whole display, so each is removed here or it would keep
		// receiving mouse events after this composite is gone.
		Display d = _shell.getDisplay();
		if (_upListener != null) {
			d.removeFilter(SWT.MouseUp, _upListener);
			_upListener = null;
		}
		if (_downListener != null) {
			d.removeFilter(SWT.MouseDown, _downListener);
			_downListener = null;
		}
		if (_moveListener != null) {
			d.removeFilter(SWT.MouseMove, _moveListener);
			_moveListener = null;
		}
		// The control listener is added only for hover cards, so it is removed only in that mode
		// and while the shell is alive.
		if (controlListener != null && !_shell.isDisposed() && _isHover) {
			_shell.removeControlListener(controlListener);
		}

		_live = null;
		_lookUpName = null;
		_shell = null;
		if (_messages != null) {
			_messages.clear();
			_messages = null;
		}
		// A NewBizCardComposite reporting getClosable() true is left undisposed; any other live
		// part is disposed with this composite.
		if (_bizPart != null && !_bizPart.isDisposed()) {
			boolean closed = false;
			if (_bizPart instanceof NewBizCardComposite) {
				NewBizCardComposite nbc = (NewBizCardComposite) _bizPart;
				closed = nbc.getClosable();
			}
			if (!closed) {
				_bizPart.dispose();
			}
		}
		_bizPart = null;
		_pid = null;
		mouseDownAt = null;
		_downListener = null;
		_upListener = null;
		_moveListener = null;

		removeDisposeListener(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.collaboration.realtime.people.ui.BusinessCardExt#setIsHover(boolean
	 * )
	 */
	public void setIsHover(boolean isHover) {
		// Must be set before the person is supplied, since loadBizCard and startHideJob read it
		// then.
		_isHover = isHover;

	}

	/**
	 * Cursor position when the hide job was last started; the job sends an exit only if the cursor
	 * has moved from here.
	 */
	Point _mouseEnterPosition = null;

	/**
	 * installs display filters for dragging a hover or closable card.
	 */
	private void addMouse() {
		// Drag state is reset on every load so a press on an earlier card cannot start a drag on
		// the new one.
		mouseDown = false;
		mouseMoved = false;
		mouseDownAt = null;
		// Filters are needed only where the shell can be dragged; the null checks keep each
		// registered once across reloads.
		if (_closable || _isHover) {
			Display d = _shell.getDisplay();
			if (_upListener == null) {
				_upListener = new BizMouseUp();
				d.addFilter(SWT.MouseUp, _upListener);
			}
			if (_downListener == null) {
				_downListener = new BizMouseDown();
				d.addFilter(SWT.MouseDown, _downListener);
			}
			if (_moveListener == null) {
				_moveListener = new BizMouseMove();
				d.addFilter(SWT.MouseMove, _moveListener);
			}

		}
	}

	/**
	 * schedules the job that hides a hovering card.
	 */
	private void startHideJob() {
		if (!_isHover) {
			return;
		}
		
		// A synthetic enter at (1,1) on the shell tells the parent the card is showing.
		Event event = new Event();
		event.x = 1;
		event.y = 1;
		event.doit = true;
		event.widget = _shell;
		parentListener.mouseEnter(event);
		_mouseEnterPosition = Display.getDefault()
				.getCursorLocation();
		// The job is created once and reused; cancel followed by schedule restarts the 2000 ms
		// delay for each new person.
		if (hideJob == null) {
			hideJob = new UIJob("HideJob") {
				/**
				 *
				 * Hide a hovering shell
				 *
				 */
				public IStatus runInUIThread(IProgressMonitor monitor) {
					try {
						Point p = Display.getDefault().getCursorLocation();
						// Returning without rescheduling ends the cycle once the shell is gone or
						// the card has become closable.
						if (_shell == null || _shell.isDisposed() || _closable) {
							return Status.OK_STATUS;
						}
						// While the cursor is over the visible shell or a context or part menu is
						// open, the check repeats every 500 ms.
						if (_shell.isVisible() && (_shell.getBounds().contains(p) || isContextMenuOpen() || (_bizPart != null && _bizPart.isMenuOpen()))) {
							schedule(500);
						} else {
							// if we have moved, send an exit messaged before we
							// close
							if (!p.equals(_mouseEnterPosition)) {
														
								// The cursor left the shell and moved since entry, so an exit at
								// (-1,-1) is sent to the parent.
								Event event = new Event();
								event.x = -1;
								event.y = -1;
								event.doit = true;
								event.widget = _shell;
							
								if(parentListener !=null) {
									parentListener.mouseExit(event);
								}
								
							}
							// A still-visible shell is checked again in 500 ms; the shell is
							// disposed only once hidden.
							if (_shell.isVisible()) {
								schedule(500);
							} else {
								_shell.dispose();
							}
						}
					} catch (RuntimeException x) {
						Activator.getLogger().fine(x.getMessage() +
								System.getProperty("line.separator")
								+ x.getStackTrace());
								

					}
					return Status.OK_STATUS;
				}
			};
			// Runs as a system job unless FINE logging is enabled.
			hideJob
					.setSystem(!Activator.getLogger().isLoggable(Level.FINE));
			hideJob.setUser(false);
		}
		hideJob.cancel();
		hideJob.schedule(2000);
	}

	ContextMenuListener _listener = null;
	IMenuManager _manager = null;

	/**
	 * Each non-null manager gets a new listener; only the latest pair is kept for
	 * removeContextMenuListener.
	 */
	public void setContextMenuManager(IMenuManager manager) {
		if (manager != null) {
			_listener = new ContextMenuListener();
			_manager = manager;
			manager.addMenuListener(_listener);
		}
	}

	public void removeContextMenuListener() {
		if (_manager != null && _listener != null) {
			_manager.removeMenuListener(_listener);
		}
	}

	private class ContextMenuListener implements IMenuListener,
			IMenuListener2 {

		/**
		 * Marks the menu open so the hide job keeps postponing, and re-shows the shell.
		 */
		public void menuAboutToShow(IMenuManager manager) {
			setContextMenuOpen(true);
			if (_shell != null && !_shell.isDisposed()) {
				_shell.setVisible(true);
			}
		}

		/**
		 * For hover cards, hides the menu's shell when the menu closes with the cursor outside
		 * that shell's bounds.
		 */
		public void menuAboutToHide(IMenuManager manager) {
			setContextMenuOpen(false);
			if (manager instanceof MenuManager) {

				MenuManager menuManager = (MenuManager) manager;
				Menu menu = menuManager.getMenu();
				Shell shell = menu.getShell();
				if (shell != null && !shell.isDisposed()) {
					if (shell.isVisible() && _isHover) {
						Display display = Display.getDefault();
						Point p = display.getCursorLocation();
						if (!shell.getBounds().contains(p)) {
							shell.setVisible(false);
						}
					}
				}

			}
		}

	}

	private boolean isContextMenuOpen = false;

	/**
	 * Written by ContextMenuListener and read by the hide job on the UI thread.
	 */
	public void setContextMenuOpen(boolean isContextMenuOpen) {
		this.isContextMenuOpen = isContextMenuOpen;
	}

	public boolean isContextMenuOpen() {
		return isContextMenuOpen;
	}

	/**
	 * Display filter that records mouse button presses on the card's shell.
	 */
	private class BizMouseDown implements Listener {

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
		 */
		public void handleEvent(Event e) {
			// As a display filter it sees presses anywhere, so it reacts only to controls on this
			// card's shell.
			if (e.widget instanceof Control) {
				Control c = (Control) e.widget;
				if (c.getShell() == _shell) {
					// Button 1 starts a possible drag by recording the press point; button 3 only
					// notes a right press so the release re-shows the shell.
					if (e.button == 1) {
						mouseDown = true;
						mouseMoved = false;
						mouseDownAt = new Point(e.x, e.y);
					} else if (e.button == 3) {
						mouseRightDown = true;
					}

				}
			}
		}
	}

	private class BizMouseUp implements Listener {
		public void handleEvent(Event e) {
			if (e.widget instanceof Control) {
				Control c = (Control) e.widget;
				// A left press plus motion on a card not yet closable pins it through setClosable;
				// any other release after a recorded press re-shows the shell.
				if (!_closable && c.getShell() == _shell && mouseDown && mouseMoved) {
					setClosable();
				} else if (mouseDown || mouseRightDown) {
					// make sure we are still up.
					_shell.setVisible(true);
				}
				// Flags reset on every release that reaches a control, so the next gesture starts
				// clean.
				mouseDown = false;
				mouseRightDown = false;
				mouseMoved = false;
				mouseDownAt = null;

			}
		}
	}

	private class BizMouseMove implements Listener {
		public void handleEvent(Event e) {
			if (e.widget instanceof Control) {
				Control c = (Control) e.widget;
				// Moves only while a left press on this shell is in progress.
				if (c.getShell() == _shell && mouseDown) {
					Rectangle r = null;
					mouseMoved = true;
					Point p = null;
					if (mouseDownAt != null) {
						// The new top-left is the pointer minus the press offset: pressed at
						// (20,10) and now at (50,30) gives (30,20), which map() converts from
						// shell to display coordinates to become the shell's location.
						r = new Rectangle(e.x - mouseDownAt.x, e.y
								- mouseDownAt.y, _shell.getSize().x, _shell
								.getSize().y);
					} else {
						r = new Rectangle(e.x, e.y, _shell.getSize().x,
								_shell.getSize().y);
					}
					// change the shell's bounds
					r = _shell.getDisplay().map(_shell, null, r);
					p = new Point(r.x, r.y);
					_shell.setLocation(p);

				}
			}
		}
	}

	/**
	 * Queues a message for the next loadBizCard, which copies the queue into the card
	 * configuration and then drops it.
	 */
	public void addContent(String status) {
		if (_messages == null) {
			_messages = new ArrayList();
		}
		_messages.add(status);
	}

	/**
	 * Takes effect at the next load, and only when the card is neither closable nor hover.
	 */
	public void setSimple() {
		_isSimple = true;
	}

}
