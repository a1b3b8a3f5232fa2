/*
 * Shows the stored entries in a list and lets the user add, view and edit, and delete them through
 * dialogs built in code, all backed by the DatabaseHandler held in db. aggiornodati rebuilds the
 * list and the ids array, which maps each list position to a row id; it is rerun after each change
 * so positions and ids stay aligned. Two menu items open either the add dialog or a dialog that
 * edits two values kept as one-line text files, acc.dat and mail.dat, in the app's private files
 * directory. scrivopass and scrivomail replace those files, and getPassword and getMail read them
 * back, returning an empty string when a file is absent.
 */
package com.melnerel.mypasswords;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

public class Elencopass extends ActionBarActivity {

	/**
	 * Opened in onCreate; every list and dialog action goes through this one helper.
	 */
	DatabaseHandler db;
	/**
	 * Parallel to the adapter's strings: ids[i] is the row id shown at list position i, so click
	 * handlers can turn a position into a database key.
	 */
	public int[] ids;
	/**
	 * Point at the same files that openFileOutput writes, since both use the directory returned by
	 * getFilesDir.
	 */
	private File accesso;
	private File accesso2;
	private String filepath;
	private String filename = "acc.dat";
	private String filenamemail = "mail.dat";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_elencopass);
		
		filepath = getBaseContext().getFilesDir().getPath();
		accesso = new File(filepath+"/"+filename);
		accesso2 = new File(filepath+"/"+filenamemail);
		db = new DatabaseHandler(this);
		// Runs only after db is assigned, because aggiornodati queries it straight away.
		aggiornodati();
	}
	
	@Override
	public void onBackPressed() { 
		finish();
		// After finish, the process is ended outright, so pressing back leaves no part of the app
		// running.
		System.exit(0);
	}
	
	//IMPOSTO I COMANDI DELLA LISTVIEW
	public int aggiornodati() {
		final ListView listView = (ListView) findViewById(R.id.listView_pass);
		// The list comes from one query and its size from another. Both select every row of the
		// table, so the arrays get one slot for each entry the loop fills.
		List<Password> contacts = db.getAllContacts();
		final int numeropass = db.getPswCount();
		String[] contenuti = new String[numeropass];
		ids = new int[numeropass];
		int i = 0;
		// Example: rows with ids 3, 5 and 9 give contenuti {name3, name5, name9} and ids {3, 5,
		// 9}, so a tap on position 1 opens row 5.
		for (Password cn : contacts){
			contenuti[i] = cn.getName(); 
			ids[i] = cn.getID();
			i++;
		}
				
		// Each string is placed in the TextView textViewList of the row layout.
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.row, R.id.textViewList, contenuti);
		listView.setAdapter(arrayAdapter);
		listView.setClickable(true);
		
		//LEGGO LA PASSWORD (TOCCO BREVE)
		listView.setOnItemClickListener(new OnItemClickListener() {
			// A short tap loads the row for the tapped position and shows its four fields in
			// editable boxes.
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				AlertDialog.Builder alert = new AlertDialog.Builder(Elencopass.this);
	    		alert.setTitle(getResources().getString(R.string.elpass_show_title));
	    		LinearLayout layout = new LinearLayout(Elencopass.this);
	    		layout.setOrientation(LinearLayout.VERTICAL);
	    		layout.setGravity(Gravity.CENTER_HORIZONTAL);
	    		layout.setPadding(50, 0, 50, 0);
	    		
	    		TextView title = new TextView(Elencopass.this);
	    		TextView usr = new TextView(Elencopass.this);
	    		TextView pass = new TextView(Elencopass.this);
	    		TextView desc = new TextView(Elencopass.this);
	    		
	    		title.setText(getResources().getString(R.string.elpass_show_mess));
	    		usr.setText(getResources().getString(R.string.elpass_alert_mess2));
	    		pass.setText(getResources().getString(R.string.elpass_alert_mess3));
	    		desc.setText(getResources().getString(R.string.elpass_show_mess4));
	    		title.setTextSize(17);
	    		usr.setTextSize(17);
	    		pass.setTextSize(17);
	    		desc.setTextSize(17);
	    	    
	    		// The record is fetched again by id rather than taken from the list, because the
	    		// list holds only names.
	    		Password miaread = db.getContact(ids[position]);
	    		
	    		final EditText inputitle = new EditText(Elencopass.this);
	    		final EditText inputusr = new EditText(Elencopass.this);
	    		final EditText inputpass = new EditText(Elencopass.this);
	    		final EditText inputdesc = new EditText(Elencopass.this);
	    		// Title, username and password boxes are kept to one line; the description box may
	    		// wrap over several lines.
	    		inputitle.setSingleLine(true);
	    		inputitle.setLines(1);
	    		inputitle.setMaxLines(1);
	    		inputitle.setText(miaread.getName());
	    		inputusr.setSingleLine(true);
	    		inputusr.setLines(1);
	    		inputusr.setMaxLines(1);
	    		inputusr.setText(miaread.getusername());
	    		inputpass.setSingleLine(true);
	    		inputpass.setLines(1);
	    		inputpass.setMaxLines(1);
	    		inputpass.setText(miaread.getpassword());
	    		inputdesc.setText(miaread.getdes());
	    		
	    		layout.addView(title);
	    		layout.addView(inputitle);
	    	    
	    		layout.addView(usr);
	    		layout.addView(inputusr);
	    	    
	    		layout.addView(pass);
	    		layout.addView(inputpass);
	    	    
	    		layout.addView(desc);
	    		layout.addView(inputdesc);
	    	    
	    		// The ScrollView lets the form scroll when it is taller than the dialog.
	    		ScrollView scrollView = new ScrollView(Elencopass.this);
	    		scrollView.addView(layout);
	    		alert.setView(scrollView);

			  alert.setPositiveButton(getResources().getString(R.string.pass_show_btns), new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {
			    	// An empty title saves nothing. Otherwise, the row with the same id is
			    	// overwritten with all four box values and the list is rebuilt.
			    	if (inputitle.getText().toString().length()!=0){
			    		db.updatePass(new Password(ids[position],inputitle.getText().toString(),inputusr.getText().toString(),inputpass.getText().toString(),inputdesc.getText().toString()));
			    		aggiornodati(); 
			    	}
			    }
			  });

			  alert.setNegativeButton(getResources().getString(R.string.pass_show_btnn), new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {
			      // Canceled.
			    }
			  });

			  alert.show();
				
				
			}
		});
		
		
		//CANCELLO LA PASS (TOCCO LUNGO)
		listView.setOnItemLongClickListener(new OnItemLongClickListener(){
			@Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos, long id) {
				// A long press vibrates for 100 ms before asking for confirmation.
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(100);
				
				AlertDialog.Builder alert = new AlertDialog.Builder(Elencopass.this);
	        	alert.setTitle(getResources().getString(R.string.alert_title_del));
	        	// The prompt quotes the name shown at that position, read from the adapter.
	        	alert.setMessage(getResources().getString(R.string.alert_mess_del)+" '" + listView.getItemAtPosition(pos).toString() + "'?");
	
	        	alert.setPositiveButton(getResources().getString(R.string.alert_ok_del), new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int whichButton) {
	        			// Deletion uses the id stored for pos when the list was built.
	        			// aggiornodati then rebuilds ids, so later entries shift down one
	        			// position.
	        			db.deleteContact(ids[pos]);
	        			aggiornodati();
	        		}
	        	}).setNegativeButton(getResources().getString(R.string.alert_no_del), new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int id) {
	        			//no
	        		}
	        	}).show();
		  
	        	// Runs as soon as the dialog is shown, before the user answers, and rebuilds the
	        	// list and ids from the current table.
	        	aggiornodati();
				// Returning true consumes the long press, so the short-tap handler does not also
				// fire.
				return true;
			}
		});

		// Returns the number of entries now listed.
		return numeropass;
	}

	
	//CREO UNA NUOVA PASSWORD
	public void nuovapass(){
		// Builds the same form as the edit dialog, but with empty boxes and no cancel button. As
		// with any AlertDialog, it can still be dismissed without saving.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(R.string.elpass_alert_title));
		LinearLayout layout = new LinearLayout(this);
	    layout.setOrientation(LinearLayout.VERTICAL);
	    layout.setGravity(Gravity.CENTER_HORIZONTAL);
	    layout.setPadding(50, 0, 50, 0);
	    TextView title = new TextView(this);
	    TextView usr = new TextView(this);
	    TextView pass = new TextView(this);
	    TextView desc = new TextView(this);
	    title.setText(getResources().getString(R.string.elpass_alert_mess));
	    usr.setText(getResources().getString(R.string.elpass_alert_mess2));
	    pass.setText(getResources().getString(R.string.elpass_alert_mess3));
	    desc.setText(getResources().getString(R.string.elpass_alert_mess4));
	    title.setTextSize(17);
	    usr.setTextSize(17);
	    pass.setTextSize(17);
	    desc.setTextSize(17);
	    
	    final EditText inputitle = new EditText(this);
	    final EditText inputusr = new EditText(this); 
	    final EditText inputpass = new EditText(this);
	    final EditText inputdesc = new EditText(this);
	    inputitle.setSingleLine(true);
	    inputitle.setLines(1);
	    inputitle.setMaxLines(1);
	    inputusr.setSingleLine(true);
	    inputusr.setLines(1);
	    inputusr.setMaxLines(1);
	    inputpass.setSingleLine(true);
	    inputpass.setLines(1);
	    inputpass.setMaxLines(1);
	    
	    layout.addView(title);
	    layout.addView(inputitle);
	    
	    layout.addView(usr);
	    layout.addView(inputusr);
	    
	    layout.addView(pass);
	    layout.addView(inputpass);
	    
	    layout.addView(desc);
	    layout.addView(inputdesc);
	    
	    ScrollView scrollView = new ScrollView(this);
	    scrollView.addView(layout);
	    alert.setView(scrollView);
		    
		  alert.setPositiveButton(getResources().getString(R.string.pass_alert_btns), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	if(inputitle.getText().toString().length()!=0)
		    	{
					// The new id is one above the highest in use, read when OK is pressed. With
					// ids 3, 5 and 9 the entry gets 10, and ids freed by deletions below the
					// maximum are not reused.
					db.addContact(new Password((db.getMaxID()+1),inputitle.getText().toString(),inputusr.getText().toString(),inputpass.getText().toString(),inputdesc.getText().toString()));
					aggiornodati();
		    	}
		    }
		  });

		  alert.show();
	}

	
	
	//IMPOSTO IL MENU IN ALTO (TASTO OPZIONI)
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_elencopass, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// action_settings opens the add-entry dialog; action_settings1 opens the dialog for the
		// two values stored in files.
		if (id == R.id.action_settings) {
			nuovapass();
		} else if(id == R.id.action_settings1){
			
			AlertDialog.Builder alert = new AlertDialog.Builder(this);  
      		alert.setTitle(getResources().getString(R.string.pass_change_title));
     		alert.setMessage(getResources().getString(R.string.pass_change_mess));   
    	    
      		LinearLayout layout = new LinearLayout(this);
    		layout.setOrientation(LinearLayout.VERTICAL);
    		layout.setGravity(Gravity.CENTER_HORIZONTAL);
    		layout.setPadding(50, 0, 50, 0);
    		
    		final EditText input = new EditText(this);
    		final EditText inputmail = new EditText(this);
    		// Boxes start with the current file contents, or empty if a file does not exist yet.
    		input.setText(getPassword());
    		inputmail.setText(getMail());
    		// setRawInputType changes only the keyboard offered, here digits, without filtering
    		// what is typed.
    		input.setRawInputType(InputType.TYPE_CLASS_NUMBER);
    		inputmail.setRawInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    		layout.addView(input);
    		
    		TextView textmail = new TextView(this);
    		textmail.setText(getResources().getString(R.string.pass_alert_mess2));
    		textmail.setTextSize(17);
    		layout.addView(textmail);
    		layout.addView(inputmail);
    		
    		alert.setView(layout);

    		alert.setPositiveButton(getResources().getString(R.string.pass_alert_btns), new DialogInterface.OnClickListener() {  
    			public void onClick(DialogInterface dialog, int whichButton) {  
                  // Both values must be non-empty. If either is empty, nothing is written and the
                  // old files remain.
                  if (input.getText().toString().length()!=0 && inputmail.getText().toString().length()!=0){
                	  scrivopass(input.getText().toString());
        	    	  scrivomail(inputmail.getText().toString());
                  }
                }  
           }).setNegativeButton(getResources().getString(R.string.pass_show_btnn), new DialogInterface.OnClickListener() {  
               public void onClick(DialogInterface dialog, int whichButton) {  
               }  
          });  
           alert.show();
		}
		else {
			return super.onOptionsItemSelected(item);
		}
		// Handled items report true so the framework stops dispatching them.
		return true;
	}
	
	
	//SCRIVO IN FILE LA PASSWORD PRINCIPALE
	public void scrivopass(String data){
    	
    // An existing file is deleted first; a missing one is created empty. In either case
    // openFileOutput below creates or truncates the file, and any IOException is ignored.
    if(accesso.exists()){
    	accesso.delete();
    }
    else{
    	try{
    		accesso.createNewFile();
         } catch(IOException e){}
    }
    try{
         // MODE_PRIVATE replaces the whole file, leaving one line: data followed by a newline.
         OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput(filename, Context.MODE_PRIVATE));
         outputStreamWriter.write(data+"\n");
         outputStreamWriter.close();
        }
    catch (IOException e) {}
        
    }
	
	//PRENDO LA PASSWORD PRINCIPALE DAL FILE
	public String getPassword(){
		String content="";
		 // A missing file yields an empty string, which the menu dialog shows as an empty box.
		 if(!accesso.exists()){
	     	content="";
	     }
		 else{
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(accesso));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
 
		String line;
		try {
			
			// Lines are joined with their newlines dropped, so a file holding 1234 and a newline
			// returns 1234.
			while ((line = br.readLine()) != null) {
				content = content + line;
			}
			br.close();
		} catch (IOException e) {
			// A read error discards anything read so far and returns an empty string.
			content="";
		}
		
		}
 
		return content;
	}


	/**
	 * Mirrors scrivopass for mail.dat: the value is stored as one line, replacing any previous
	 * content.
	 */
	public void scrivomail(String data){
	    	
		    if(accesso2.exists()){
		    	accesso2.delete();
		    }
		    else{
		    	try{
		    		accesso2.createNewFile();
		         } catch(IOException e){}
		    }
		    try{
		         OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput(filenamemail, Context.MODE_PRIVATE));
		         outputStreamWriter.write(data+"\n");
		         outputStreamWriter.close();
		        }
		    catch (IOException e) {}
		        
	}
		
	//PRENDO LA MAIL
	public String getMail(){
		// Mirrors getPassword for mail.dat. It returns the joined lines, or an empty string when
		// the file is missing or a read fails.
		String content="";
		 if(!accesso2.exists()){
		     	content="";
		     }
			 else{
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(accesso2));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
	 
			String line;
			try {
				
				while ((line = br.readLine()) != null) {
					content = content + line;
				}
				br.close();
			} catch (IOException e) {
				content="";
			}
			
			}
	 
			return content;
	}
		


}
