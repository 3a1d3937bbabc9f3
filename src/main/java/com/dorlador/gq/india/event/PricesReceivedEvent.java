package com.dorlador.gq.india.event;

import com.dorlador.gq.india.models.Product;

import java.util.List;

/**
 * Bus event carrying the store products with their prices once billing has read them.
 */
public class PricesReceivedEvent {

    private List<Product> products;

    public PricesReceivedEvent(List<Product> products) {
        this.products = products;
    }

    public List<Product> getProducts() {
        return products;
    }
}
