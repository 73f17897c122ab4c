/*
 * Stand-in for the callback handler of the Axis2 client generated from the WSDL
 * of the Glory FCC cash recycler (BrueBoxService), which can't be had.
 * BrueBoxServiceStub answers each asynchronous start... call on its own thread by
 * calling receiveResult... (or receiveError... when the call fails); every method
 * does nothing here, callers override the ones they need.
 */
package com.valvidex.fcc.service;

import com.valvidex.fcc.service.BrueBoxServiceStub.CashinCancelResponse;
import com.valvidex.fcc.service.BrueBoxServiceStub.ChangeResponse;
import com.valvidex.fcc.service.BrueBoxServiceStub.CollectResponse;
import com.valvidex.fcc.service.BrueBoxServiceStub.InventoryResponse;
import com.valvidex.fcc.service.BrueBoxServiceStub.LockUnitResponse;
import com.valvidex.fcc.service.BrueBoxServiceStub.RegisterEventResponse;
import com.valvidex.fcc.service.BrueBoxServiceStub.ResetResponse;
import com.valvidex.fcc.service.BrueBoxServiceStub.StartCashinResponse;
import com.valvidex.fcc.service.BrueBoxServiceStub.StatusResponse;
import com.valvidex.fcc.service.BrueBoxServiceStub.UnLockUnitResponse;
import com.valvidex.fcc.service.BrueBoxServiceStub.UpdateManualDepositTotalResponse;

public class BrueBoxServiceCallbackHandler {

    public void receiveResultgetStatus(StatusResponse result) {
    }

    public void receiveErrorgetStatus(Exception e) {
    }

    public void receiveResultinventoryOperation(InventoryResponse result) {
    }

    public void receiveErrorinventoryOperation(Exception e) {
    }

    public void receiveResultregisterEventOperation(RegisterEventResponse result) {
    }

    public void receiveErrorregisterEventOperation(Exception e) {
    }

    public void receiveResultstartCashinOperation(StartCashinResponse result) {
    }

    public void receiveErrorstartCashinOperation(Exception e) {
    }

    public void receiveResultchangeOperation(ChangeResponse result) {
    }

    public void receiveErrorchangeOperation(Exception e) {
    }

    public void receiveResultcashinCancelOperation(CashinCancelResponse result) {
    }

    public void receiveErrorcashinCancelOperation(Exception e) {
    }

    public void receiveResultcollectOperation(CollectResponse result) {
    }

    public void receiveErrorcollectOperation(Exception e) {
    }

    public void receiveResultresetOperation(ResetResponse result) {
    }

    public void receiveErrorresetOperation(Exception e) {
    }

    public void receiveResultunLockUnitOperation(UnLockUnitResponse result) {
    }

    public void receiveErrorunLockUnitOperation(Exception e) {
    }

    public void receiveResultlockUnitOperation(LockUnitResponse result) {
    }

    public void receiveErrorlockUnitOperation(Exception e) {
    }

    public void receiveResultupdateManualDepositTotalOperation(UpdateManualDepositTotalResponse result) {
    }

    public void receiveErrorupdateManualDepositTotalOperation(Exception e) {
    }
}
