/*
 * Runs a blocking, confirm-then-send purchase dialog that charges by sending one or more text
 * messages, tracking how many have been sent per channel. The constructor loads a SendPlan, picks
 * the starting state and may go straight to a failure screen; awaitSend then shows the form and
 * polls on the caller's thread until commandAction sets finished. States move 0 (prompt) to 4
 * (confirm) to 1 (sending), then to 0 for the next message, 2 on completing the count or 3 on
 * failure. A separate send thread reports back through the action field, which the polling loop
 * reads while in state 1.
 */
package com.fenrivio.game1110;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import javax.microedition.io.Connector;

public final class SmsPurchaseDialog implements CommandListener {

    private Display display;
    private Form form;
    /**
     * Screen state driving both the form text and how commands are handled: 0 prompt, 1 sending, 2
     * success, 3 failure, 4 confirm.
     */
    private int state;

    private String promptText;
    private Command okCommand;
    private Command backCommand;
    /**
     * Written by commandAction on the UI thread and read by the awaitSend loop, which exits once
     * it is true.
     */
    private boolean finished;

    SendPlan plan;
    int channel;
    /**
     * Zero-based slot into the plan's per-channel arrays, so channel 1 uses index 0.
     */
    private int index;
    int action;
    /**
     * Picks the extra failure line in state 3: 0 communication error, 1 levels not activated, 2 no
     * billing instruction.
     */
    private int failReason;

    SmsPurchaseDialog(MIDlet mgame, Display display, String promptText, int channel, int action) {
        this.display = display;
        this.promptText = promptText;
        this.channel = channel;
        index = channel - 1;
        form = new Form("提示信息");
        okCommand = new Command("确定", Command.SCREEN, 0);
        backCommand = new Command("返回", Command.SCREEN, 1);
        form.addCommand(okCommand);
        form.addCommand(backCommand);
        plan = new SendPlan();
        plan.load();
        plan.prepare(index);
        form.setCommandListener(this);
        finished = false;
        String servicePhoneNumber = plan.getServiceNumber(channel);
        // With no service number the dialog fails with reason 2 before the activation check is
        // reached.
        if (servicePhoneNumber.equals("")) {
            failReason = 2;
            setState(3);
            return;
        }

        // Channel 1 may always be bought; every other channel also needs Storage.isActivated(),
        // otherwise it fails with reason 1.
        if (channel == 1 || Storage.isActivated()) {
            setState(0);
        } else {
            failReason = 1;
            setState(3);
        }
    }


    /**
     * Blocks until the user leaves the success, failure or prompt screen, returning true only when
     * the last required message of the count was sent.
     */
    final boolean awaitSend() {
        boolean sendSuccess = false;
        // Kept so the previous screen can be restored after the dialog closes.
        Displayable currentDisplay = display.getCurrent();
        display.setCurrent(form);
        SoundManager.pauseSound();

        while (true) {
            int sendCount;

            switch (state) {
                case 1:
                    // Action 1 counts a sent message and action 2 ends on the failure screen.
                    switch (action) {
                        case 1:
                            sendCount = plan.sentCounts[index];
                            sendCount++;
                            plan.sentCounts[index] = sendCount;
                            // With messageCounts 3, the first two sends raise sentCounts to 1 and
                            // 2 and return to the prompt; the third reaches 3, grants the purchase
                            // and resets the count to 0.
                            if (sendCount == plan.messageCounts[index]) {
                                // The channel chooses what the completed purchase grants; channel
                                // 3 grants nothing here.
                                switch (channel) {
                                    case 1:
                                        Dialog.instance.onResume();
                                        break;
                                    case 2:
                                        GameScene.applyFee();
                                        break;
                                    case 3:
                                        break;
                                }


                                sendSuccess = true;
                                setState(2);
                                plan.sentCounts[index] = 0;
                            } else {
                                setState(0);
                            }

                            // Runs after every counted message, not only the last, so partial
                            // progress is also recorded.
                            plan.update();
                            SmsSettings.save();
        
                            break;
                        case 2:
                            setState(3);
                    }
            }


            if (finished) {
                break;
            }

            // The 10 ms sleep keeps the poll from spinning while the UI thread delivers commands.
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        finished = false;
        SoundManager.resumeSound();
        form.removeCommand(okCommand);
        form.removeCommand(backCommand);
        display.setCurrent(currentDisplay);
        return sendSuccess;
    }

    public final void commandAction(Command command, Displayable disp) {
        switch (state) {
            case 0:
                if (command == okCommand) {
                    setState(4);
                } else if (command == backCommand) {
                    finished = true;
                }
                break;
            case 1:
                // Commands are ignored while a message is being sent.
                if (command != okCommand) {
                    return;
                }
                break;
            case 2:
                if (command == okCommand) {
                    finished = true;
                } else if (command == backCommand) {
                    finished = true;
                }
                break;
            case 3:
                if (command == okCommand) {
                    finished = true;
                } else if (command == backCommand) {
                    finished = true;
                }
                break;
            case 4:
                if (command == okCommand) {
                    setState(1);
                } else if (command == backCommand) {
                    setState(0);
                }
                break;
        }
    }

    private void setState(int newState) {
        state = newState;
        switch (state) {
        case 0:
            form.deleteAll();
            form.append(promptText);
            // Shows the number of messages, the price per message and which message comes next,
            // counting from sentCounts plus one.
            form.append(new StringBuffer("\n需发送").append(plan.messageCounts[index]).append("条短信，").append(plan.pricePerMessage[index]).append("元/条，不含通信费。\n")
                    .append("请点确定发送第").append(plan.sentCounts[index] + 1).append("条。").toString());
            break;
        case 1:
            form.deleteAll();
            form.append("正在发送短信");
            // Each entry into state 1 starts a new send thread, which is handed this dialog.
            SmsSendThread smsSendTask = new SmsSendThread(this);
            smsSendTask.start();
            break;
        case 2:
            form.deleteAll();
            form.append("购买成功，已自动保存");
            break;
        case 3:
            form.deleteAll();
            form.append("发送短信失败");
            switch (failReason) {
            case 0:
                form.append("\n通信出错");
                break;
            case 1:
                form.append("\n尚未激活所有关卡");
                break;
            case 2:
                form.append("\n获取计费指令失败");
            }

            break;
        case 4:
            form.deleteAll();
            form.append("确认则开始发送短信，您要继续吗？");
        }

    }


    static void sendSms(String phoneNumber, String sms) {
        try {
            String messageUri = new StringBuffer("sms://").append(phoneNumber).toString();
            MessageConnection connection = (MessageConnection) Connector.open(messageUri);
            TextMessage textMessage = (TextMessage) connection.newMessage("text");

            textMessage.setAddress(messageUri);
            textMessage.setPayloadText(sms);

            connection.send(textMessage);
            connection.close();
        } catch (Throwable e) {
            // The throw keyword only satisfies the compiler, since rethrow never returns normally.
            throw rethrow(e);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked under erasure, so the original throwable propagates with its own
        // type.
        throw (T) thrown;
    }
}
