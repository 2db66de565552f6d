package com.ralmeza.adobeconnect.emea;

import com.ralmeza.adobeconnect.RalmeZaAdobeConnectAdaptor;

/**
 * Adds no members; all behaviour is inherited from RalmeZaAdobeConnectAdaptor.
 */
public class AdaptorWrapper extends RalmeZaAdobeConnectAdaptor {

}
