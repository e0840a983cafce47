/*
 * Wraps a CustomerServiceNotifiModel in a public field, and the constructor stores the given
 * reference as is, null included.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.event;

import com.syrinor.onlinehospital.ui.core.ui.consult.model.CustomerServiceNotifiModel;

public class CustomerServiceEvent {

    public CustomerServiceNotifiModel model;

    public CustomerServiceEvent(CustomerServiceNotifiModel model) {
        this.model = model;
    }
}
