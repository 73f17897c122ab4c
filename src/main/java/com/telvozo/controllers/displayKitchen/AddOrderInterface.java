package com.telvozo.controllers.displayKitchen;

import com.telvozo.pos.ticket.TicketInfo;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * What the tills and the kiosk call on a kitchen screen, found as rmi://&lt;screen ip&gt;/TestRMI.
 */
public interface AddOrderInterface extends Remote {

    void addOrderKitchen(TicketInfo ticket) throws RemoteException;
}
