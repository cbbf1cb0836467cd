package com.torvevio.platform.core.stubs;

import com.torvevio.platform.core.entity.UserEntity;
import com.torvevio.platform.core.repository.UserRepository;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.web.SecurityFilterChain;

/**
 * STAND-IN for the sign-in service, which is a host outside this project and is not rebuilt here.
 * HTTP Basic against the users stored through UserService (only enabled ones, useStatus 1), passwords
 * checked with the same "passwordEncoder" bean that UserServiceImpl encodes them with; csrf off; the
 * check-code and validate-code endpoints are open, everything else needs a signed-in user.
 */
@Configuration
public class SignInStandInConfig {

  @Autowired
  private UserRepository userRepository;

  @Bean
  public SecurityFilterChain signInStandInFilterChain(HttpSecurity http) throws Exception {
    http.csrf().disable()
        .authorizeRequests()
        .antMatchers("/v1/nebula/checkCodes/**", "/v1/nebula/validateCodes/**").permitAll()
        .anyRequest().authenticated()
        .and().httpBasic();
    return http.build();
  }

  @Bean
  public UserDetailsService signInStandInUserDetailsService() {
    return account -> {
      UserEntity user = this.userRepository.findByAccount(account);
      if (user == null) {
        throw new UsernameNotFoundException(account);
      }
      boolean enabled = Integer.valueOf(1).equals(user.getUseStatus());
      return new User(user.getAccount(), user.getPassword(), enabled, true, true, true, Collections.emptyList());
    };
  }
}
