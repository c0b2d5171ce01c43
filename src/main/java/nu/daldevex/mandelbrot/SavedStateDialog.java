package nu.daldevex.mandelbrot;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SavedStateDialog extends java.awt.Dialog
	implements java.awt.event.ItemListener, java.awt.event.ActionListener {

	private static final long serialVersionUID = 1L;

	Panel				pInfo   = new Panel();
	Panel				pBtns   = new Panel();
	Panel				pEast   = new Panel();
	
	MandelState[]		mState;
	MyList				lstStates = new MyList();
	ThumbCanvas			cThumb = new ThumbCanvas();
	MandelCanvas		myCanvas;

	Label 				lblXmin;
	Label				lblXmax;
	Label				lblYmin;
	Label				lblYmax;
	Label				lblLevel;
	
	Button				btnSave;
	Button				btnLoad;
	Button				btnDelete;


	public SavedStateDialog(final Mandelbrot owner, String title) {
		// Modal, so setVisible(true) at the end of this constructor blocks until windowClosing
		// hides the dialog.
		super(owner, title, true);

		myCanvas = owner.mCan;
		
		// avsluta dialogen när användaren stänger fönstret
		this.addWindowListener(new java.awt.event.WindowAdapter()
		{
			@Override
			public void windowClosing(java.awt.event.WindowEvent we)
			{
				// spara alla bokmärken innan exit
				MandelState.saveAllStatesToFile(mState, Mandelbrot.stateFile);

				// The dialog is only hidden, not disposed, after all bookmarks are written back to
				// the file.
				setVisible(false);
			}

			// när fönstret aktiveras, aktuellt exempel force:as att bli valt
			@Override
			public void windowActivated(java.awt.event.WindowEvent e)
			{
				// Refreshes the labels and thumbnail on every activation, so the shown details
				// always match the list selection.
				if (lstStates.getSelectedIndex() > -1)
				{
					displayState(lstStates.getSelectedIndex());
				}
				else if (lstStates.getItemCount() > 0) // inget aktuellt, välj det första
				{
					lstStates.select(0);
					displayState(0);
				}
			}
		});

		// SOUTH: 5 informationsrader om matematiska koordinaterna 
		lblXmin  = new Label(" xmin =");
		lblXmax  = new Label(" xmax =");
		lblYmin  = new Label(" ymin =");
		lblYmax  = new Label(" ymax =");
		lblLevel = new Label(" level =");

		pInfo.setLayout(new java.awt.GridLayout(0, 1, 0, 0));
		pInfo.add(lblXmin);
		pInfo.add(lblXmax);
		pInfo.add(lblYmin);
		pInfo.add(lblYmax);
		pInfo.add(lblLevel);

		// EAST: [SPARA], [LADDA], [TA BORT]
		btnSave  = new Button(owner.res.getString("SAVE_BOOKMARK"));
		btnLoad  = new Button(owner.res.getString("LOAD_BOOKMARK"));
		btnDelete   = new Button(owner.res.getString("DEL_BOOKMARK"));
		
		pBtns.setLayout(new java.awt.GridLayout(0, 1, 10, 10));
		pBtns.add(btnSave);
		pBtns.add(btnLoad);
		pBtns.add(btnDelete);

		// EAST: miniatyrbild med knapparna under
		pEast.setLayout(new BorderLayout(10, 10));
		pEast.add(cThumb);
		pEast.add(pBtns, BorderLayout.SOUTH);

		setLayout(new BorderLayout(10, 10));
		add(lstStates, BorderLayout.WEST);
		add(pInfo, BorderLayout.SOUTH);
		add(pEast, BorderLayout.EAST);

		lstStates.addItemListener(this);
		btnSave.addActionListener(this);
		btnLoad.addActionListener(this);
		btnDelete.addActionListener(this);

		// läs in bokmärken från fil, lägg till i listan
		populateList();

		// determine a reasonable size for the dialog
		pack();

		// Center the dialog over the owner window
		setLocationRelativeTo(owner);

		setVisible(true);
	}


	// läs in bokmärken från fil, lägg till i listan
	private void populateList()
	{
		List<String> lines = new ArrayList<String>();
		String line = null;
		BufferedReader bufferedReader;
		try
		{
			// A missing file leaves the list empty and mState unchanged, which is null on the
			// first open.
			bufferedReader = new BufferedReader(new FileReader(Mandelbrot.stateFile));
		}
		catch (FileNotFoundException e)
		{
			System.err.println("Could ot find bookmark file " + e);
			return;
		}
		try
		{
			// If a read fails partway, the lines read so far are still listed.
			while ((line = bufferedReader.readLine()) != null)
			{
				lines.add(line);
			}
		}
		catch (IOException e)
		{
			System.err.println("Could not read bookmark file " + e);
		}
		finally
		{
			try
			{
				bufferedReader.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		String[] states = lines.toArray(new String[lines.size()]);
		
		// Reversera arrayen, visar senast sparade bokmärket överst
		for(int k=0; k < states.length / 2; k++ )
		{
				String temp = states[k];
				states[k] = states[states.length - (1 + k)];
				states[states.length - (1 + k)] = temp;
		}
		
		lstStates.removeAll();
		// mState[i] must match list row i, since displayState and the buttons index mState by the
		// list selection.
		mState = new MandelState[states.length];
		
		for (int i = 0; i < states.length; i++)
		{
			mState[i] = new MandelState(states[i]);
			lstStates.add(mState[i].datum);
		}
	}


	// lyssna på om markeraden i listrutan ändring
	public void itemStateChanged(ItemEvent ie)
	{
		// använd en annan metod för den vanliga uppgiften att
		// anta samma funktionalitet
		displayState(lstStates.getSelectedIndex());
	}

	public void displayState(int index)
	{
		// index must lie within mState. With no selection, getSelectedIndex gives -1.
		MandelState state = mState[index];
		lblXmin.setText(" xmin = " + state.ksyst.x_min);
		lblXmax.setText(" xmax = " + state.ksyst.x_max);
		lblYmin.setText(" ymin = " + state.ksyst.y_min);
		lblYmax.setText(" ymax = " + state.ksyst.y_max);
		lblLevel.setText(" level = " + state.ksyst.getLevel());
		
		cThumb.setThumb(state.thumb);
	}

	public void actionPerformed(ActionEvent ae)
	{
		if (ae.getSource() == btnSave)
		{
			// save the current mandel config to file
			MandelState.saveStateToFile(myCanvas, Mandelbrot.stateFile);
			// update the unfolded list
			populateList();
			// show the image of the state just saved
			cThumb.setThumb(mState[0].thumb);
		}
		else if (ae.getSource() == btnLoad)
		{
			int index = lstStates.getSelectedIndex();
			if (index < 0) return; // nothing selected, or no bookmarks
			System.out.println(mState[index]);
			myCanvas.jumpTo(mState[index]);
		}
		else if (ae.getSource() == btnDelete)
		{
			int index = lstStates.getSelectedIndex();
			if (index < 0) return; // nothing selected, or no bookmarks
			
			// erase the selected state
			mState[index] = null;
			
			// reset displayed info about old state
			lblXmin.setText(" xmin = ");
			lblXmax.setText(" xmax = ");
			lblYmin.setText(" ymin = ");
			lblYmax.setText(" ymax = ");
			lblLevel.setText(" level = ");
			
			// save states to file
			MandelState.saveAllStatesToFile(mState, Mandelbrot.stateFile);
			
			// update the unfolded list
			populateList();
			
			// if you deleted the last item on the list, use the one that is now last
			if (index >= mState.length)
				index = mState.length - 1;
			
			// check if the list is now empty or if the state is null
			if (index >= 0 && mState[index] != null)
				cThumb.setThumb(mState[index].thumb);
			else
				cThumb.setThumb(null);
		}
	}

	public Insets getInsets()
	{
		Insets i = super.getInsets();
		// Adds a 10 pixel margin on every side inside the window frame.
		return new Insets(i.top + 10, i.left + 10, i.bottom + 10, i.right + 10);
	}

	public java.awt.Dimension getPreferredSize()
	{
		java.awt.Dimension d = super.getPreferredSize();
		// Adds 40 pixels of height to what the layout asks for.
		return new java.awt.Dimension(d.width, d.height + 40);
	}
}
