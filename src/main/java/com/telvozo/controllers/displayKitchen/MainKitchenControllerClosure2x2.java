package com.telvozo.controllers.displayKitchen;

class MainKitchenControllerClosure2x2 implements Runnable {
    final MainKitchenController$2 outer;

    MainKitchenControllerClosure2x2(MainKitchenController$2 outer) {
        this.outer = outer;
    }

    @Override
    public void run() {

        this.outer.controller.loadOrders();

    }

}
