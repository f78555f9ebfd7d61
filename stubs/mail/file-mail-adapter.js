// Stand-in for the mail sender that Parse Server needs for password reset: no mail leaves this
// machine. Each mail is written as a JSON file (to, subject, text with the link) into the folder
// given to it.
const fs = require('fs');
const path = require('path');

module.exports = function fileMailAdapter(options) {
  fs.mkdirSync(options.dir, { recursive: true });
  return {
    sendMail({ to, subject, text }) {
      const file = path.join(options.dir, `${Date.now()}-${to.replace(/[^\w.@-]/g, '_')}.json`);
      fs.writeFileSync(file, JSON.stringify({ to, subject, text }, null, 2));
      return Promise.resolve();
    },
  };
};
