package com.fenrivio.game1110;

final class SmsSendThread extends Thread
{

    SmsSendThread(SmsSendDialog d)
    {
        owner = d;
    }

    /**
     * Sets sendResult to 0 so the dialog waits, then to 1 if sendSms returns or 2 if it throws.
     */
    public final void run()
    {
        owner.sendResult = 0;
        try
        {
            SmsSendDialog.sendSms(owner.config.getAddress(owner.slot), owner.config.getContent(owner.slot));
            owner.sendResult = 1;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            owner.sendResult = 2;
        }
    }

    private SmsSendDialog owner;
}
