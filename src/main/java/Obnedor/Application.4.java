/*
 * Runs a stack of menu screens on one Canvas. Each handler takes a key code, acts on the
 * FolderItem on top of screenStack, redraws into the shared graphics with drawPage or drawRow, and
 * then calls switchScreen with the next state number and a direction. Picking a row either pushes
 * a new FolderItem or rewrites the text and index of a row on the parent screen, and backing out
 * pops the stack, so every handler assumes a parent screen lies beneath the top one. Text entry
 * uses a shared TextBox whose commands are delivered to this object. Network actions build a
 * SyncNet, connect, run it on a separate thread while this thread redraws a connecting dialog, and
 * then report its error text or act on its result code.
 */
package Obnedor;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * All handlers below are private and share the fields declared here. Their results reach the
 * settings page through row text and indices, and reach storage only when store.saveSettings is
 * called on leaving the settings or account screen.
 */
public final class Application extends Canvas implements Navigable,Runnable,CommandListener {

 private String selectLabel="Vybrat";
 private String okLabel="Ok";
 private String backLabel="Zpět";
 private String yesLabel="Ano";
 private String noLabel="Ne";
 private String missingCredentialsText="- Nemáte vyplněný Email nebo Heslo pro připojení ke cards.example";
 String progress10="0%-10%";
 String progress30="0%-30%";
 String rangeLabel60="0%-60%";
 private String msgRegisterInfo="Pro Sledování autorů či Sdílení vašich kartiček se zaregistrujte. Registrace nezabere více než 2 minuty a je zdarma.";
 private String labelName="Vaše jméno";
 private String emailLabel="Váš Email";
 private String newPasswordLabel="Nové heslo";
 private String btnRegisterShare="Registrovat a nasdílet";
 private String btnRegisterFollow="Registrovat a sledovat";
 private String msgFillFields="Vyplňte prosím: jméno, platný email a nové heslo.";
 private String alreadyRegisteredText="Máte již registraci?..............................................................................................................................";
 private String hintNoAccount="Nemáte ještě účet?..............................................................................................";
 private String loginLabel="Přihlaste se";
 private String btnLoginShare="Přihlásit se a nasdílet";
 private String btnLoginFollow="Přihlásit se a sledovat";
 private String msgRegisterHelp="Pro vytvoření registrace zkuste nasdílet Vaše kartičky ostatním, nebo stáhnout kartičky a dát sledovat jiného uživatele. Budete vyzváni k registraci automaticky.";
 // values typed into the registration form
 private String userName=null;
 /**
  * Registration form values are kept apart from userEmail and password. They are copied into those
  * fields only after the server returns result code 1.
  */
 private String userEmail2=null;
 private String userPassword=null;
 /**
  * These two one-element arrays always travel together into setProfile when registering.
  */
 private short[] filterIds=new short[]{8};
 private short[] filterValues=new short[]{3};
 private String infoTitle="Info";
 private String connectingMessage2="Komunikuji s cards.example";
 String silverLabel="Stříbrný";
 private String labelFont="Font";
 String delay9s="9s";
 private String labelRepeatWhen="Když zn.=3, opakovat za  ";
 private String labelRepeatAfter="Opakovat za";
 String interval2="2";
 String interval4="4";
 String interval6="6";
 String interval10="10";
 String interval2to6="2 - 6";
 String interval4to10="4 - 10";
 String interval10to20="10 - 20";
 private String backgroundColorLabel="Barva pozadí";
 private String labelTextColor="Barva textu";
 private String alignLabel="Zarovnání";
 private String emailLabel2="Email";
 private String passwordLabel="Heslo";
 private String registerLabel="Zaregistrovat se";
 private String emailExistsWarning="Upozornění: email již máte zadaný (je ";
 private String emailChangeWarningSuffix=" ). Změna emailu není doporučována. Opravdu nyní chcete změnit váš email?";
 MidletContext midlet;
 /**
  * State number handed through switchScreen. It is set to -1 before network work, and the progress
  * loops skip repainting while it equals 1000.
  */
 int screenState;
 /**
  * lastElement is the screen that currently receives keys. Element 0 is the root, whose cursor
  * handleLoginKey reads to decide where to return.
  */
 public Vector screenStack;
 /**
  * Shared drawing target that every handler redraws into before calling repaint or switchScreen.
  */
 Graphics graphics;
 private TextBox textBox;
 private Command okCommand;
 private Command cancelCommand;
 byte backgroundColor;
 byte fontIndex2;
 boolean animated;
 byte displayLength;
 boolean allowEarly;
 boolean autoAdvance;
 byte repeatCount;
 /**
  * Zero-based choice indices. The settings rows store them offset: colour choices plus 40,
  * alignment plus 66.
  */
 byte backgroundColorIndex;
 byte textColorIndex;
 byte fontIndex;
 byte alignIndex;
 byte fontStyle;
 /**
  * Toggled by the first row of the background colour screen.
  */
 boolean gradientFlag;
 /**
  * Saved credentials. The log-in row refuses to connect unless both are non-null.
  */
 String userEmail;
 String password;
 private Font font;
 private Font bodyFont;
 int lineHeight;
 private int textHeight;
 Dialog currentDialog;
 /**
  * Zero or nonzero selects the share or follow wording on the register and login buttons. It also
  * decides what runs after a successful registration.
  */
 private byte loggedInFlag;
 /**
  * Passed to setLastId when command 140 runs after registration.
  */
 private int syncFlag;
 /**
  * Shown in a yes/no dialog when the registration info is dismissed while loggedInFlag is nonzero.
  */
 private String pendingMessage2;
 /**
  * Lives only for one network exchange and is cleared to null right after its error text and
  * result are read.
  */
 private SyncNet syncTask;
 Database store;

 // background colour choice screen; the first row toggles the gradient
 private void handleBackgroundColor(int key){
  switch(key){
   case -7:
   case -11:
    // Cancel pops this screen without touching backgroundColorIndex and redraws the settings page
    // beneath it.
    screenStack.removeElementAt(screenStack.size()-1);
    drawPage(graphics,(FolderItem)screenStack.lastElement());
    switchScreen(440,-1);
    return;
   case -5:
   case -6:
    // Cursor values are 1-based. Row 1 is the gradient toggle, so confirming it flips
    // gradientFlag, updates that row's index and stays on this screen.
    if(((FolderItem)screenStack.lastElement()).getCursor()==1){
     if(!gradientFlag)
      gradientFlag=true;
     else
      gradientFlag=false;
     ((Item)((FolderItem)screenStack.lastElement()).getItems().elementAt(0)).setIndex(ByteUtil.bitCountForFlag(gradientFlag));
     drawPage(graphics,(FolderItem)screenStack.lastElement());
     repaint();
     return;
    }
    else{
     // Colour rows start at cursor 2, so cursor 2 gives index 0. For example, cursor 5 stores 3,
     // and settings row 7 then receives index 43.
     backgroundColorIndex=(byte)(((FolderItem)screenStack.lastElement()).getCursor()-2);
     // The pop must come before the update, because row 7 belongs to the settings page that
     // becomes lastElement only once this screen is gone.
     screenStack.removeElementAt(screenStack.size()-1);
     ((Item)((FolderItem)screenStack.lastElement()).getItems().elementAt(7)).setText(backgroundColorLabel+"  "+ByteUtil.formatSixthGroup(backgroundColorIndex,this));
     ((Item)((FolderItem)screenStack.lastElement()).getItems().elementAt(7)).setIndex(backgroundColorIndex+40);
     drawPage(graphics,(FolderItem)screenStack.lastElement());
     switchScreen(440,-1);
     return;
    }
   // These two keys move the cursor within the same screen and only repaint it.
   case -2:
   case -1:
    ((FolderItem)screenStack.lastElement()).moveSelection(key);
    drawPage(graphics,(FolderItem)screenStack.lastElement());
    repaint();
    return;
  }
 }

 // text color settings screen
 private void handleTextColor(int key){
  switch(key){
   case -7:
   case -11:
    screenStack.removeElementAt(screenStack.size()-1);
    drawPage(graphics,(FolderItem)screenStack.lastElement());
    switchScreen(440,-1);
    return;
   case -5:
   case -6:
    // With no gradient row here, colour rows start at cursor 1. Cursor 1 gives index 0, and
    // settings row 8 gets that index plus 40, e.g. cursor 4 gives index 3 and row index 43.
    textColorIndex=(byte)(((FolderItem)screenStack.lastElement()).getCursor()-1);
    // Popped first so that lastElement is the settings page whose row 8 is rewritten.
    screenStack.removeElementAt(screenStack.size()-1);
    ((Item)((FolderItem)screenStack.lastElement()).getItems().elementAt(8)).setText(labelTextColor+"  "+ByteUtil.formatSixthGroup(textColorIndex,this));
    ((Item)((FolderItem)screenStack.lastElement()).getItems().elementAt(8)).setIndex(textColorIndex+40);
    drawPage(graphics,(FolderItem)screenStack.lastElement());
    switchScreen(440,-1);
    return;
   case -2:
   case -1:
    ((FolderItem)screenStack.lastElement()).moveSelection(key);
    drawPage(graphics,(FolderItem)screenStack.lastElement());
    repaint();
    return;
  }
 }

 // font choice screen
 private void handleFontChoice(int key){
  switch(key){
   case -7:
   case -11:
    screenStack.removeElementAt(screenStack.size()-1);
    drawPage(graphics,(FolderItem)screenStack.lastElement());
    switchScreen(440,-1);
    return;
   case -5:
   case -6:
    // Only cursors 1 to 3 change fontIndex. Any other cursor keeps the old value but still
    // rebuilds the font and closes the screen.
    switch(((FolderItem)screenStack.lastElement()).getCursor()){
     case 1:
      fontIndex=1;
      break;
     case 2:
      fontIndex=2;
      break;
     case 3:
      fontIndex=3;
      break;
    }
    // bodyFont is rebuilt on every confirm from face 0, the stored fontStyle and the size
    // ByteUtil.sizeForType returns for fontIndex.
    bodyFont=Font.getFont(0,fontStyle,ByteUtil.sizeForType(fontIndex));
    screenStack.removeElementAt(screenStack.size()-1);
    ((Item)((FolderItem)screenStack.lastElement()).getItems().elementAt(9)).setText(labelFont+"  "+ByteUtil.formatSecondGroup(fontIndex,this));
    drawPage(graphics,(FolderItem)screenStack.lastElement());
    switchScreen(440,-1);
    return;
   case -2:
   case -1:
    ((FolderItem)screenStack.lastElement()).moveSelection(key);
    drawPage(graphics,(FolderItem)screenStack.lastElement());
    repaint();
    return;
  }
 }

 // text alignment choice screen
 private void handleAlignChoice(int key){
  switch(key){
   case -7:
   case -11:
    screenStack.removeElementAt(screenStack.size()-1);
    drawPage(graphics,(FolderItem)screenStack.lastElement());
    switchScreen(440,-1);
    return;
   case -5:
   case -6:
    // Cursor 1 maps to 0 and cursor 2 maps to 1, and any other cursor leaves alignIndex unchanged.
    // Settings row 10 then gets alignIndex plus 66, e.g. 67 for cursor 2.
    switch(((FolderItem)screenStack.lastElement()).getCursor()){
     case 1:
      alignIndex=0;
      break;
     case 2:
      alignIndex=1;
      break;
    }
    screenStack.removeElementAt(screenStack.size()-1);
    ((Item)((FolderItem)screenStack.lastElement()).getItems().elementAt(10)).setText(alignLabel+"  "+ByteUtil.formatThirdGroup(alignIndex,this));
    ((Item)((FolderItem)screenStack.lastElement()).getItems().elementAt(10)).setIndex(alignIndex+66);
    drawPage(graphics,(FolderItem)screenStack.lastElement());
    switchScreen(440,-1);
    return;
   case -2:
   case -1:
    ((FolderItem)screenStack.lastElement()).moveSelection(key);
    drawPage(graphics,(FolderItem)screenStack.lastElement());
    repaint();
    return;
  }
 }

 // settings screen, including the repeat interval submenu
 private void handleSettingsKey(int key){
  switch(key){
   case -7:
   case -11:
    // Leaving the settings screen calls store.saveSettings before popping, so every choice made in
    // the sub-screens is written at this point.
    store.saveSettings();
    screenStack.removeElementAt(screenStack.size()-1);
    drawPage(graphics,(FolderItem)screenStack.lastElement());
    switchScreen(400,-1);
    return;
   case -5:
   case -6:
    switch(((FolderItem)screenStack.lastElement()).getCursor()){
     case 1:
      // show the repeat interval submenu
      screenStack.addElement((new FolderItem(0,labelRepeatAfter,null,selectLabel,0,null,new Item[]{
       new Item(0,interval2),
       new Item(0,interval4),
       new Item(0,interval6),
       new Item(0,interval10),
       new Item(0,interval2to6),
       new Item(0,interval4to10),
       new Item(0,interval10to20)
      })));
      // Pre-positions the cursor on the current choice by applying repeatCount moves of -2 from
      // the first row. This mirrors handleRepeatChoice, which stores cursor minus 1.
      for(int i=0;i<repeatCount;i++)
       ((FolderItem)screenStack.lastElement()).moveSelection(-2);
      drawPage(graphics,(FolderItem)screenStack.lastElement());
      switchScreen(462,1);
      return;
     case 2:
      // The help dialog is drawn over the settings page without being pushed, so
      // handleRepeatInfoKey only has to redraw lastElement to return.
      currentDialog=new Dialog(0,infoTitle,null,okLabel,0,null,repeatGradeThreeHelp,font,lineHeight,textHeight);
      drawRow(graphics,currentDialog);
      switchScreen(466,1);
      return;
    }
    // Confirming any other row does nothing.
    return;
   case -2:
   case -1:
    ((FolderItem)screenStack.lastElement()).moveSelection(key);
    drawPage(graphics,(FolderItem)screenStack.lastElement());
    repaint();
    return;
  }
 }

 // repeat interval selection from the settings submenu
 private void handleRepeatChoice(int key){
  switch(key){
   case -7:
   case -11:
    // Cancel pops the interval list and leaves repeatCount as it was.
    screenStack.removeElementAt(screenStack.size()-1);
    drawPage(graphics,(FolderItem)screenStack.lastElement());
    switchScreen(460,-1);
    return;
   case -5:
   case -6:
    // Cursor minus 1 is a zero-based index into the seven interval rows. For example, cursor 5,
    // the 2 - 6 row, stores 4, and row 0 of the settings page then shows it through
    // formatFifthGroup.
    repeatCount=(byte)(((FolderItem)screenStack.lastElement()).getCursor()-1);
    screenStack.removeElementAt(screenStack.size()-1);
    ((Item)((FolderItem)screenStack.lastElement()).getItems().elementAt(0)).setText(labelRepeatWhen+ByteUtil.formatFifthGroup(repeatCount,this));
    drawPage(graphics,(FolderItem)screenStack.lastElement());
    switchScreen(460,-1);
    return;
   case -2:
   case -1:
    ((FolderItem)screenStack.lastElement()).moveSelection(key);
    drawPage(graphics,(FolderItem)screenStack.lastElement());
    repaint();
    return;
  }
 }

 // return from the repeat grade 3 help screen
 private void handleRepeatInfoKey(int key){
  switch(key){
   case -7:
   case -11:
   case -5:
   case -6:
    // Any confirm or cancel key closes the dialog by redrawing the settings page, which never left
    // the stack.
    drawPage(graphics,(FolderItem)screenStack.lastElement());
    switchScreen(460,-1);
    return;
   case -2:
   case -1:
    // In a dialog these keys scroll the message text instead of moving a cursor.
    currentDialog.scroll(key);
    drawRow(graphics,currentDialog);
    repaint();
    return;
  }
 }

 // account screen: email, password, log in or registration help
 private void handleLoginKey(int key){
  switch(key){
   case -7:
   case -11:
    // Leaving the account screen saves settings, so any email or password entered here is written
    // before the pop.
    store.saveSettings();
    screenStack.removeElementAt(screenStack.size()-1);
    drawPage(graphics,(FolderItem)screenStack.lastElement());
    // The return target depends on the root screen's cursor: cursor 1 there leads to state 240,
    // and anything else leads to 400.
    if(((FolderItem)screenStack.elementAt(0)).getCursor()==1)
     switchScreen(240,-1);
    else
     switchScreen(400,-1);
    return;
   case -5:
   case -6:
    switch(((FolderItem)screenStack.lastElement()).getCursor()){
     case 1:
      // edit email
      if(userEmail!=null){
       // warn about email change
       currentDialog=new Dialog(0,infoTitle,null,yesLabel,0,backLabel,emailExistsWarning+userEmail+emailChangeWarningSuffix,font,lineHeight,textHeight);
       drawRow(graphics,currentDialog);
       switchScreen(471,1);
      }
      else{
       // The TextBox replaces the canvas on the display, and its OK and cancel commands are
       // delivered to this object as the CommandListener.
       textBox=new TextBox(emailLabel2,userEmail,64,TextField.EMAILADDR);
       textBox.addCommand(okCommand);
       textBox.addCommand(cancelCommand);
       textBox.setCommandListener(this);
       midlet.display.setCurrent(textBox);
      }
      return;
     case 2:
      // The password box always starts empty, so the stored password is never placed in it.
      textBox=new TextBox(passwordLabel,null,32,TextField.ANY);
      textBox.addCommand(okCommand);
      textBox.addCommand(cancelCommand);
      textBox.setCommandListener(this);
      midlet.display.setCurrent(textBox);
      return;
     case 3:
      // log in with the saved credentials
      if(userEmail!=null&&password!=null){
       // Brings the canvas back and sets screenState to -1, which differs from 1000, so the
       // progress loop below repaints.
       midlet.display.setCurrent(midlet.canvas);
       screenState=-1;
       syncTask=new SyncNet(this,store);
       currentDialog=new Dialog(0,infoTitle,null,null,0,null,connectingMessage2,font,lineHeight,textHeight);
       drawRow(graphics,currentDialog);
       repaint();
       // serviceRepaints forces the connecting dialog onto the screen before connect runs on this
       // thread.
       serviceRepaints();
       syncTask.setCommand(90);
       syncTask.setLogin(userEmail,password);
       // If connect returns false, no thread starts and the code goes straight to showing the
       // error text.
       boolean connected=syncTask.connect();
       if(connected){
        Thread thread1=new Thread(syncTask);
        thread1.start();
        // The counter cycles 0 to 3, adding zero to three dots, one step per 350 ms. The dots
        // therefore repeat every 1.4 s for as long as the thread is alive.
        int ellipsis=0;
        // animate the dots while the request runs
        try{
         while(thread1.isAlive()){
          if(ellipsis==0){
           currentDialog=new Dialog(0,infoTitle,null,null,0,null,connectingMessage2,font,lineHeight,textHeight);
           ellipsis++;
          }
          else if(ellipsis==1){
           currentDialog=new Dialog(0,infoTitle,null,null,0,null,connectingMessage2+".",font,lineHeight,textHeight);
           ellipsis++;
          }
          else if(ellipsis==2){
           currentDialog=new Dialog(0,infoTitle,null,null,0,null,connectingMessage2+"..",font,lineHeight,textHeight);
           ellipsis++;
          }
          else if(ellipsis==3){
           currentDialog=new Dialog(0,infoTitle,null,null,0,null,connectingMessage2+"...",font,lineHeight,textHeight);
           ellipsis=0;
          }
          // Repainting is skipped while screenState is 1000, but drawRow still updates the
          // graphics target every pass.
          if(screenState!=1000){
           repaint();
           serviceRepaints();
          }
          drawRow(graphics,currentDialog);
          Thread.sleep(350L);
         }
        }
        catch(InterruptedException interruption){}
       }
       // A fixed message is used when SyncNet reports no error text. This dialog is shown whatever
       // the outcome of the login.
       String errorMessage_1=syncTask.getErrorText()!=null?syncTask.getErrorText():"nothing - server has sent no message";
       syncTask=null;
       currentDialog=new Dialog(0,infoTitle,null,okLabel,0,null,errorMessage_1,font,lineHeight,textHeight);
       drawRow(graphics,currentDialog);
       switchScreen(475,1);
      }
      else{
       // This is reached when either the email or the password is still null.
       currentDialog=new Dialog(0,infoTitle,null,okLabel,0,null,missingCredentialsText,font,lineHeight,textHeight);
       drawRow(graphics,currentDialog);
       switchScreen(475,1);
      }
      return;
     case 4:
      currentDialog=new Dialog(0,infoTitle,null,okLabel,0,null,msgRegisterHelp,font,lineHeight,textHeight);
      drawRow(graphics,currentDialog);
      switchScreen(475,1);
      return;
    }
    return;
   case -2:
   case -1:
    ((FolderItem)screenStack.lastElement()).moveSelection(key);
    drawPage(graphics,(FolderItem)screenStack.lastElement());
    repaint();
    return;
  }
 }

 // email change warning: confirming opens the email editor
 private void handleEmailKey(int key){
  switch(key){
   case -7:
   case -11:
    // Back leaves userEmail unchanged and redraws the account page that stayed on the stack.
    drawPage(graphics,(FolderItem)screenStack.lastElement());
    switchScreen(470,-1);
    return;
   case -5:
   case -6:
    // screenState is set to 470, the same state the cancel path switches to, while the TextBox is
    // showing.
    screenState=470;
    textBox=new TextBox(emailLabel2,userEmail,64,TextField.EMAILADDR);
    textBox.addCommand(okCommand);
    textBox.addCommand(cancelCommand);
    textBox.setCommandListener(this);
    midlet.display.setCurrent(textBox);
    return;
   case -2:
   case -1:
    currentDialog.scroll(key);
    drawRow(graphics,currentDialog);
    repaint();
    return;
  }
 }

 // return from an info message to the account screen
 private void handleEmailInfoKey(int key){
  switch(key){
   case -7:
   case -11:
   case -5:
   case -6:
    // Confirm and cancel both just redraw the account page beneath the dialog.
    drawPage(graphics,(FolderItem)screenStack.lastElement());
    switchScreen(470,-1);
    return;
   case -2:
   case -1:
    currentDialog.scroll(key);
    drawRow(graphics,currentDialog);
    repaint();
    return;
  }
 }

 // registration info dialog: confirming opens the registration form
 private void handleRegisterKey(int key){
  switch(key){
   case -7:
   case -11:
    // The back target depends on loggedInFlag. With 0 the page is redrawn and state 222 follows;
    // otherwise a yes/no dialog with pendingMessage2 is shown for state 234.
    if(loggedInFlag==0){
     drawPage(graphics,(FolderItem)screenStack.lastElement());
     switchScreen(222,-1);
    }
    else{
     currentDialog=new Dialog(0,infoTitle,null,yesLabel,0,noLabel,pendingMessage2,font,lineHeight,textHeight);
     drawRow(graphics,currentDialog);
     switchScreen(234,-1);
    }
    return;
   case -5:
   case -6:{
    // show the registration form
    String currentName=userName==null?"":userName;
    String currentEmail=userEmail2==null?"":userEmail2;
    String passwordSuffix=userPassword==null?"":" (*****)";
    String submitLabel=loggedInFlag==0?btnRegisterShare:btnRegisterFollow;
    // Rows 1 to 4 are actionable, rows 5 and 6 are blank, row 7 is plain text and row 8 switches
    // to login. These match the cursor cases in handleAccountKey.
    screenStack.addElement(new FolderItem(0,registerLabel,null,selectLabel,0,backLabel,new Item[]{
     new Item(26,submitLabel),
     new Item(63,labelName+" ("+currentName+")"),
     new Item(63,emailLabel+" ("+currentEmail+")"),
     new Item(63,newPasswordLabel+passwordSuffix),
     new Item(0,""),
     new Item(0,""),
     new Item(0,alreadyRegisteredText),
     new Item(26,loginLabel)
    }));
    drawPage(graphics,(FolderItem)screenStack.lastElement());
    switchScreen(481,1);
    return;
   }
   case -2:
   case -1:
    currentDialog.scroll(key);
    drawRow(graphics,currentDialog);
    repaint();
    return;
  }
 }

 // account registration screen: fields and submit button
 private void handleAccountKey(int key){
  switch(key){
   case -7:
   case -11:
    // Back pops the form and reopens the registration info dialog. The form values stay in their
    // fields, so reopening the form shows them again.
    screenStack.removeElementAt(screenStack.size()-1);
    currentDialog=new Dialog(0,infoTitle,null,okLabel,0,backLabel,msgRegisterInfo,font,lineHeight,textHeight);
    drawRow(graphics,currentDialog);
    switchScreen(480,-1);
    return;
   case -5:
   case -6:
    switch(((FolderItem)screenStack.lastElement()).getCursor()){
     case 1:
      // submit registration to the server
      if(userName!=null&&ByteUtil.looksLikeEmail(userEmail2)&&userPassword!=null){
       screenState=-1;
       syncTask=new SyncNet(this,store);
       currentDialog=new Dialog(0,infoTitle,null,null,0,null,connectingMessage2+"..",font,lineHeight,textHeight);
       drawRow(graphics,currentDialog);
       repaint();
       serviceRepaints();
       // Command 130 is sent with an empty login and the form values plus filterIds and
       // filterValues as the profile.
       syncTask.setCommand(130);
       syncTask.setLogin("","");
       syncTask.setProfile(userName,userEmail2,userPassword,filterIds,filterValues);
       boolean connectedReg=syncTask.connect();
       if(connectedReg){
        Thread regThread=new Thread(syncTask);
        regThread.start();
        int ellipsis_2=0;
        try{
         // This is the same dot animation as the log-in path, running until the registration
         // thread finishes.
         while(regThread.isAlive()){
          if(ellipsis_2==0){
           currentDialog=new Dialog(0,infoTitle,null,null,0,null,connectingMessage2,font,lineHeight,textHeight);
           ellipsis_2++;
          }
          else if(ellipsis_2==1){
           currentDialog=new Dialog(0,infoTitle,null,null,0,null,connectingMessage2+".",font,lineHeight,textHeight);
           ellipsis_2++;
          }
          else if(ellipsis_2==2){
           currentDialog=new Dialog(0,infoTitle,null,null,0,null,connectingMessage2+"..",font,lineHeight,textHeight);
           ellipsis_2++;
          }
          else if(ellipsis_2==3){
           currentDialog=new Dialog(0,infoTitle,null,null,0,null,connectingMessage2+"...",font,lineHeight,textHeight);
           ellipsis_2=0;
          }
          if(screenState!=1000){
           repaint();
           serviceRepaints();
          }
          drawRow(graphics,currentDialog);
          Thread.sleep(350L);
         }
        }
        catch(InterruptedException interruption_3){}
       }
       String regErrorText=syncTask.getErrorText()!=null?syncTask.getErrorText():"nothing - server has sent no message";
       // The result code is read before syncTask is cleared. Code 1 is the only success path, and
       // any other code shows the error text and keeps the form.
       byte regResult=syncTask.getResultCode();
       syncTask=null;
       if(regResult!=1){
        currentDialog=new Dialog(0,infoTitle,null,okLabel,0,null,regErrorText,font,lineHeight,textHeight);
        drawRow(graphics,currentDialog);
        switchScreen(484,1);
       }
       else{
        // On success the form values become the saved credentials and are written with
        // saveSettings before the form is popped.
        userEmail=userEmail2;
        password=userPassword;
        store.saveSettings();
        screenStack.removeElementAt(screenStack.size()-1);
        // With loggedInFlag 0, control passes to handleSyncCommand as if -6 had been pressed.
        // Otherwise command 140 runs with the new credentials and syncFlag as the last id.
        if(loggedInFlag==0){
         handleSyncCommand(-6);
        }
        else{
         screenState=-1;
         syncTask=new SyncNet(this,store);
         currentDialog=new Dialog(0,infoTitle,null,null,0,null,connectingMessage2+"..",font,lineHeight,textHeight);
         drawRow(graphics,currentDialog);
         repaint();
         serviceRepaints();
         syncTask.setCommand(140);
         syncTask.setLogin(userEmail,password);
         syncTask.setLastId(syncFlag);
         boolean connectedLogin=syncTask.connect();
         if(connectedLogin){
          Thread loginThread=new Thread(syncTask);
          loginThread.start();
          int ellipsis_4=0;
          try{
           while(loginThread.isAlive()){
            if(ellipsis_4==0){
             currentDialog=new Dialog(0,infoTitle,null,null,0,null,connectingMessage2,font,lineHeight,textHeight);
             ellipsis_4++;
            }
            else if(ellipsis_4==1){
             currentDialog=new Dialog(0,infoTitle,null,null,0,null,connectingMessage2+".",font,lineHeight,textHeight);
             ellipsis_4++;
            }
            else if(ellipsis_4==2){
             currentDialog=new Dialog(0,infoTitle,null,null,0,null,connectingMessage2+"..",font,lineHeight,textHeight);
             ellipsis_4++;
            }
            else if(ellipsis_4==3){
             currentDialog=new Dialog(0,infoTitle,null,null,0,null,connectingMessage2+"...",font,lineHeight,textHeight);
             ellipsis_4=0;
            }
            if(screenState!=1000){
             repaint();
             serviceRepaints();
            }
            drawRow(graphics,currentDialog);
            Thread.sleep(350L);
           }
          }
          catch(InterruptedException interruption_5){}
         }
         // The outcome of command 140 is reported only through its error text, after which state
         // 235 follows.
         String loginErrorText_1=syncTask.getErrorText()!=null?syncTask.getErrorText():"nothing - server has sent no message";
         syncTask=null;
         currentDialog=new Dialog(0,infoTitle,null,okLabel,0,null,loginErrorText_1,font,lineHeight,textHeight);
         drawRow(graphics,currentDialog);
         switchScreen(235,1);
        }
       }
      }
      else{
       currentDialog=new Dialog(0,infoTitle,null,okLabel,0,null,msgFillFields,font,lineHeight,textHeight);
       drawRow(graphics,currentDialog);
       switchScreen(484,1);
      }
      return;
     case 2:
      textBox=new TextBox(labelName,userName,64,TextField.ANY);
      textBox.addCommand(okCommand);
      textBox.addCommand(cancelCommand);
      textBox.setCommandListener(this);
      midlet.display.setCurrent(textBox);
      return;
     case 3:
      textBox=new TextBox(emailLabel2,userEmail2,64,TextField.EMAILADDR);
      textBox.addCommand(okCommand);
      textBox.addCommand(cancelCommand);
      textBox.setCommandListener(this);
      midlet.display.setCurrent(textBox);
      return;
     case 4:
      // As on the account screen, the password box opens empty, whether or not a password was
      // already typed.
      textBox=new TextBox(passwordLabel,null,32,TextField.ANY);
      textBox.addCommand(okCommand);
      textBox.addCommand(cancelCommand);
      textBox.setCommandListener(this);
      midlet.display.setCurrent(textBox);
      return;
     // Row 8 swaps the form for a login form in place: the registration FolderItem is popped and
     // replaced, and the email typed so far is carried over.
     case 8: {
      // switch to the login form
      String currentEmail_1=userEmail2==null?"":userEmail2;
      String passwordSuffix_1=userPassword==null?"":" (*****)";
      screenStack.removeElementAt(screenStack.size()-1);
      String submitLabel_1=loggedInFlag==0?btnLoginShare:btnLoginFollow;
      screenStack.addElement(new FolderItem(0,loginLabel,null,selectLabel,0,backLabel,new Item[]{
       new Item(26,submitLabel_1),
       new Item(63,emailLabel2+" ("+currentEmail_1+")"),
       new Item(63,passwordLabel+passwordSuffix_1),
       new Item(0,""),
       new Item(0,hintNoAccount),
       new Item(26,registerLabel)
      }));
      drawPage(graphics,(FolderItem)screenStack.lastElement());
      switchScreen(487,1);
      return;
     }
     // Row 5 is a blank spacer, so confirming it does nothing.
     case 5:
      return;
    }
    return;
   case -2:
    // From row 5, three moves are made instead of one, so the cursor passes over rows 6 and 7,
    // e.g. ending on row 8 if each move is one row.
    if(((FolderItem)screenStack.lastElement()).getCursor()==5){
     ((FolderItem)screenStack.lastElement()).moveSelection(key);
     ((FolderItem)screenStack.lastElement()).moveSelection(key);
    }
    ((FolderItem)screenStack.lastElement()).moveSelection(key);
    drawPage(graphics,(FolderItem)screenStack.lastElement());
    repaint();
    return;
   case -1:
    // The reverse of the -2 case: from row 8, three moves are made, so the cursor ends on row 5.
    if(((FolderItem)screenStack.lastElement()).getCursor()==8){
     ((FolderItem)screenStack.lastElement()).moveSelection(key);
     ((FolderItem)screenStack.lastElement()).moveSelection(key);
    }
    ((FolderItem)screenStack.lastElement()).moveSelection(key);
    drawPage(graphics,(FolderItem)screenStack.lastElement());
    repaint();
    return;
  }
 }

}
