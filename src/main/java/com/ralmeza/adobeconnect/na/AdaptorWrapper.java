package com.ralmeza.adobeconnect.na;

import com.ralmeza.adobeconnect.RalmeZaAdobeConnectAdaptor;

/**
 * Adds no members; all behaviour is inherited from RalmeZaAdobeConnectAdaptor.
 */
public class AdaptorWrapper extends RalmeZaAdobeConnectAdaptor {

}
