/*
 * Shows a purchase form that walks the player through sending a set number of text messages for
 * one of three slots, and reports whether the purchase completed. The constructor checks the
 * slot's address and unlock state and opens either the message screen (state 0) or the failure
 * screen (state 3). waitForSending shows the form and blocks its caller, polling every 10 ms,
 * while commandAction moves between states and sets cancelled, which ends the wait. setState
 * rebuilds the form text for each state, and entering state 1 starts a background sending thread.
 */
package com.fenrivio.game1110;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public final class SmsSendDialog
    implements CommandListener
{

    /**
     * i is the 1-based slot number (1 to 3 per the switch in waitForSending) and slotIndex its
     * 0-based position in the config arrays. An empty address fails with reason 2 before the
     * unlock check; slots other than 1 fail with reason 1 unless PrefsStore.isUnlocked.
     */
    SmsSendDialog(MIDlet midlet, Display display1, String s, int i, int j)
    {
        display = display1;
        slot = i;
        slotIndex = slot - 1;
        message = s;
        form = new Form("Nh\u1EAFc nh\u1EDF tin t\u1EE9c");
        okCommand = new Command("X\u00E1c nh\u1EADn", 2, 0);
        backCommand = new Command("Tr\u1EDF v\u1EC1", 2, 1);
        form.addCommand(okCommand);
        form.addCommand(backCommand);
        config = new SmsConfig();
        config.load();
        config.loadSlot(slotIndex);
        form.setCommandListener(this);
        cancelled = false;
        if(config.getAddress(slot).equals(""))
        {
            failReason = 2;
            setState(3);
            return;
        }
        if(slot != 1 && !PrefsStore.isUnlocked())
        {
            failReason = 1;
            setState(3);
            return;
        } else
        {
            setState(0);
            return;
        }
    }

    /**
     * Returns true only when this wait saw the last required message counted; leaving through back
     * or after a failure returns false. On every exit sound is resumed and the previous
     * displayable restored.
     */
    final boolean waitForSending()
    {
        Displayable displayable = display.getCurrent();
        display.setCurrent(form);
        boolean flag = false;
        SoundPlayer.pauseSound();
        do
        {
            switch(state)
            {
            case 1: // '\001'
                // sendResult 1 counts one sent message and 2 moves to the failure screen; any
                // other value leaves state 1 unchanged, so the loop keeps polling.
                switch(sendResult)
                {
                default:
                    break;

                case 1: // '\001'
                    config.sentCounts[slotIndex]++;
                    // Example: with requiredCounts 3, the first two results return to state 0,
                    // which asks for message 2 and then 3; the third reaches 3, calls the slot's
                    // onPurchased, shows success and resets the count to 0, so a later purchase
                    // starts over.
                    if(config.sentCounts[slotIndex] == config.requiredCounts[slotIndex])
                    {
                        switch(slot)
                        {
                        case 1: // '\001'
                            ModeOne.instance.onPurchased();
                            break;

                        case 2: // '\002'
                            ModeTwo.instance.onPurchased();
                            break;

                        case 3: // '\003'
                            ModeThree.instance.onPurchased(slot);
                            break;
                        }
                        setState(2);
                        flag = true;
                        config.sentCounts[slotIndex] = 0;
                    } else
                    {
                        setState(0);
                    }
                    // The save runs after every counted message, whether or not the purchase
                    // completed.
                    SmsSettings.getInstance().save();
                    break;

                case 2: // '\002'
                    // failReason is still 0 here, because constructor failures never reach state
                    // 1, so the failure screen shows the reason-0 line.
                    setState(3);
                    break;
                }
                break;
            }
            // cancelled is set by commandAction on the listener's thread; this loop only reads it,
            // once per 10 ms pass.
            if(cancelled)
            {
                cancelled = false;
                SoundPlayer.resumeSound();
                form.removeCommand(okCommand);
                form.removeCommand(backCommand);
                display.setCurrent(displayable);
                return flag;
            }
            try
            {
                Thread.sleep(10L);
            }
            catch(InterruptedException interruptedexception)
            {
                interruptedexception.printStackTrace();
            }
        } while(true);
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        // Flow: in state 0 OK goes to confirmation (4) and back cancels; in 4 OK starts sending
        // (1) and back returns to 0; in 2 and 3 either command closes the dialog.
        switch(state)
        {
        default:
            break;

        case 0: // '\0'
            if(command == okCommand)
                setState(4);
            else
            if(command == backCommand)
                cancelled = true;
            break;

        case 1: // '\001'
            // Commands are ignored while a message is being sent
            break;

        case 2: // '\002'
            if(command == okCommand)
                cancelled = true;
            else
            if(command == backCommand)
                cancelled = true;
            break;

        case 3: // '\003'
            if(command == okCommand)
                cancelled = true;
            else
            if(command == backCommand)
                cancelled = true;
            break;

        case 4: // '\004'
            if(command == okCommand)
                setState(1);
            else
            if(command == backCommand)
                setState(0);
            break;
        }
    }

    /**
     * Each case clears the form before appending, so the form only ever shows the current state's
     * text.
     */
    private void setState(int i)
    {
        state = i;
        switch(state)
        {
        default:
            break;

        case 0: // '\0'
            form.deleteAll();
            form.append(message);
            // The number asked for is sentCounts + 1, so with one message already counted it asks
            // to confirm message 2.
            form.append(new StringBuffer("\n C\u1EA7n g\u1EEDi ").append(config.requiredCounts[slotIndex]).append(" tin nh\u1EAFn, ").append(config.prices[slotIndex]).append(" \u0111\u1ED3ng / tin, kh\u00F4ng thu ph\u00ED th\u00F4ng tin ph\u00ED. \n").append("Xin m\u1EDDi x\u00E1c nh\u1EADn g\u1EEDi ").append(config.sentCounts[slotIndex] + 1).append(" tin.").toString());
            break;

        case 1: // '\001'
            form.deleteAll();
            form.append("\u0110ang g\u1EEDi tin nh\u1EAFn");
            (new SmsSendThread(this)).start();
            break;

        case 2: // '\002'
            form.deleteAll();
            form.append("Mua th\u00E0nh c\u00F4ng, \u0111\u00E3 t\u1EF1 \u0111\u1ED9ng l\u01B0u tr\u1EEF");
            break;

        case 3: // '\003'
            form.deleteAll();
            form.append("G\u1EEDi tin nh\u1EAFn th\u1EA5t b\u1EA1i");
            switch(failReason)
            {
            case 1: // '\001'
                form.append("\n Ch\u01B0a k\u00EDch ho\u1EA1t t\u1EA5t c\u1EA3 c\u1EEDa \u1EA3i");
                break;

            case 0: // '\0'
                form.append("\n\u901A\u4FE1\u51FA\u9519");
                break;

            case 2: // '\002'
                form.append("\n\u83B7\u53D6\u8BA1\u8D39\u6307\u4EE4\u5931\u8D25");
                break;
            }
            break;

        case 4: // '\004'
            form.deleteAll();
            form.append("X\u00E1c nh\u1EADn b\u1EAFt \u0111\u1EA7u g\u1EEDi tin nh\u1EAFn, b\u1EA1n c\u00F3 mu\u1ED1n ti\u1EBFp t\u1EE5c ?");
            break;
        }
    }

    static void sendSms(String s, String s1)
    {
    }

    SmsConfig config;
    int slot;
    private int slotIndex;
    private Form form;
    private Command okCommand;
    private Command backCommand;
    private Display display;
    private int state;
    private boolean cancelled;
    private String message;
    private int failReason;
    /**
     * Read by waitForSending while in state 1; it is package-visible and nothing in this class
     * assigns it.
     */
    int sendResult;
}
