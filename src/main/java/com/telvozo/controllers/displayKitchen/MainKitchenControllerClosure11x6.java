package com.telvozo.controllers.displayKitchen;

class MainKitchenControllerClosure11x6 implements Runnable {
    final MainKitchenController$11 outer;

    MainKitchenControllerClosure11x6(MainKitchenController$11 outer) {
        this.outer = outer;
    }

    @Override
    public void run() {

        this.outer.controller.loadOrders();

    }
}
