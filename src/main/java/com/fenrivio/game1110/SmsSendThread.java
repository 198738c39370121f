package com.fenrivio.game1110;

final class SmsSendThread extends Thread
{

    SmsSendThread(SmsPurchaseDialog d)
    {
        owner = d;
    }

    /**
     * Sets action to 0 so the dialog waits, then to 1 if sendSms returns or 2 if it throws.
     */
    public final void run()
    {
        owner.action = 0;
        try
        {
            SmsPurchaseDialog.sendSms(owner.plan.getServiceNumber(owner.channel), owner.plan.getContent(owner.channel));
            owner.action = 1;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            owner.action = 2;
        }
    }

    private SmsPurchaseDialog owner;
}
