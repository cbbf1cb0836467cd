package com.torvevio.platform.core.stubs;

import com.torvevio.platform.core.service.SmsService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * STAND-IN for the SMS channel, which is a host outside this project: it sends nothing and only
 * hands the phone number and the validate code to the log.
 */
@Service("smsService")
public class SmsServiceStandIn implements SmsService {

  private static final Logger LOGGER = LoggerFactory.getLogger(SmsServiceStandIn.class);

  @Override
  public void sendValidateCode(String phone, String code) {
    LOGGER.info("SMS stand-in: validate code {} to phone {}", code, phone);
  }
}
